/*
 * Shows hookah orders as cards. Each card has a numbered title, the hookah and taste names, and
 * tobacco, charcoal and oven rows that hide when absent. Card and delete clicks go to two
 * listeners shared by all rows. These read the order and position from tags written during binding
 * and pass them on to the caller's listeners when those are set. Titles are numbered separately
 * for additional-service orders and plain hookah orders by counting earlier entries of the same
 * kind. swatData replaces the list and rebinds every row.
 */
package hubble.bubble.order_hookah;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.OrderHookah;

import java.util.ArrayList;

public class HookahOrdersAdapter extends RecyclerView.Adapter<HookahOrdersAdapter.ViewHolder> {

    private ArrayList<OrderHookah> orders;

    private OnOrderDeleteClickListener onOrderDeleteClickListener;

    private OnOrderClickListener onOrderClickListener;

    /**
     * The list may be null, in which case no rows are shown.
     */
    public HookahOrdersAdapter(ArrayList<OrderHookah> orders) {
        this.orders = orders;
    }



    public void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
        this.onOrderClickListener = onOrderClickListener;
    }

    public void setOnOrderDeleteClickListener(OnOrderDeleteClickListener onOrderDeleteClickListener) {
        this.onOrderDeleteClickListener = onOrderDeleteClickListener;
    }

    public interface OnOrderDeleteClickListener {

        /**
         * Receives the adapter position tagged on the delete button at bind time.
         */
        void onOrderDeleteClick(int position);
    }
    
    /**
     * One instance serves every row; it reads the position from the tag set on the delete button.
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onOrderDeleteClickListener != null) {
                Integer position = (Integer) v.getTag(R.id.position);
                if (position != null) {
                    onOrderDeleteClickListener.onOrderDeleteClick(position);
                }
            }
        }
    };

    public interface OnOrderClickListener {

        void onOrderClick(OrderHookah order, int position);
    }
    
    /**
     * Reads the order from the plain tag and the position from the R.id.position tag of the card,
     * both written in onBindViewHolder.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onOrderClickListener != null) {
                OrderHookah order = (OrderHookah) v.getTag();
                Integer position = (Integer) v.getTag(R.id.position);
                if (position != null && order != null) {
                    onOrderClickListener.onOrderClick(order, position);                    
                }    
            }
        }
    };


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_hookah, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OrderHookah order = orders.get(position);

        // A null order or a null hookah leaves the recycled row showing whatever it was last bound
        // to.
        if (order != null) {

            Hookah hookah = order.getHookah();
            if (hookah != null) {

                String additionalServices = holder.imbDelete.getContext().getString(R.string.order_hookah_text_additional_services);
                String hookahString = holder.itemView.getContext().getString(R.string.order_hookah_text_hookah);
                // Picks the label by order kind; for example, the second additional-service order
                // is titled with that label followed by " #2".
                String title = order.isAdditionalService() ? additionalServices : hookahString;
                holder.tvTitle.setText(title + " #" + getTitlePosition(position));

                holder.tvTobacco.setText(order.getHookah().getName());

                holder.tvTaste.setText(order.getTaste().getName());

                holder.imbDelete.setTag(R.id.position, position);
                holder.imbDelete.setOnClickListener(onDeleteClickListener);

                holder.cvContainer.setTag(order);
                holder.cvContainer.setTag(R.id.position, position);
                holder.cvContainer.setOnClickListener(onItemClickListener);
                
                // A zero count hides both label and value; the text is still set, so it is ready
                // if a later bind shows it.
                boolean hasTobacco = order.getTobaccoCount() != 0;

                holder.tvTobaccoAmountLabel.setVisibility(hasTobacco ? View.VISIBLE : View.GONE);

                holder.tvTobaccoAmount.setVisibility(hasTobacco ? View.VISIBLE : View.GONE);

                holder.tvTobaccoAmount.setText(String.valueOf(order.getTobaccoCount()));

                boolean hasCharcoal = order.getCharcoalCount() != 0;

                holder.tvCharcoalLabel.setVisibility(hasCharcoal ? View.VISIBLE : View.GONE);

                holder.tvCharcoal.setVisibility(hasCharcoal ? View.VISIBLE : View.GONE);

                holder.tvCharcoal.setText(String.valueOf(order.getCharcoalCount()));

                // The oven row only shows or hides; its value is always the fixed text "1".
                holder.tvOvenLabel.setVisibility(order.isHasOven() ? View.VISIBLE : View.GONE);

                holder.tvOven.setVisibility(order.isHasOven() ? View.VISIBLE : View.GONE);

                holder.tvOven.setText(String.valueOf(1));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Replaces the list with the given one, which may be null, and redraws every row.
     */
    public void swatData(ArrayList<OrderHookah> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Counts the earlier orders of the same kind, plus one. Example: kinds [hookah, service,
     * hookah, hookah] give position 3 the number 3 and position 1 the number 1.
     */
    private int getTitlePosition(int position) {
        OrderHookah orderHookah = orders.get(position);
        int titlePosition = 1;
        boolean isAdditionalServ = orderHookah.isAdditionalService();
        // The scan costs time in proportion to the position and runs on every bind.
        for (int i = 0; i < position; i++) {
            OrderHookah order = orders.get(i);
            if (isAdditionalServ == order.isAdditionalService()) {
                titlePosition++;
            }
        }
        return titlePosition;
    }


    /**
     * Holds the card's views, looked up once per inflated view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        private TextView tvTobacco;

        private TextView tvTaste;

        private TextView tvTobaccoAmount;

        private TextView tvTobaccoAmountLabel;

        private TextView tvCharcoal;

        private TextView tvCharcoalLabel;

        private TextView tvOven;

        private TextView tvOvenLabel;

        private ImageButton imbDelete;

        private CardView cvContainer;


        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_title);
            tvTobacco = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_tobacco_value);
            tvTaste = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_taste_value);
            tvTobaccoAmount = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_amount_tobacco_value);
            tvTobaccoAmountLabel = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_amount_tobacco_label);
            tvCharcoal = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_charcoal_value);
            tvCharcoalLabel = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_charcoal_label);
            tvOven = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_oven_value);
            tvOvenLabel = (TextView) itemView.findViewById(R.id.item_order_hookah_tv_oven_label);
            imbDelete = (ImageButton) itemView.findViewById(R.id.item_order_hookah_imb_delete);
            cvContainer = (CardView) itemView.findViewById(R.id.item_order_hookah_cv_container);
        }
    }
}
