/*
 * Binds a list of goods to RecyclerView rows inflated from item_goods, filling each row's name,
 * date, time and price. onCreateViewHolder saves the parent's Context, and onBindViewHolder later
 * uses that Context to load the price format string. Binding therefore depends on a holder having
 * been created first, which RecyclerView does before any bind.
 */
package hubble.bubble.discount.goods;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Good;
import hubble.bubble.utils.UIUtils;

import java.util.ArrayList;

/**
 * Adapter that implements goods functionality
 */

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    /**
     * Kept by reference as passed in. A null list is shown as zero rows.
     */
    private ArrayList<Good> goods;

    private Context context;

    public GoodsAdapter(ArrayList<Good> goods) {
        this.goods = goods;
    }

    @Override
    public GoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached here because onBindViewHolder needs a Context to read the price format resource.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsAdapter.ViewHolder holder, int position) {
        Good good = goods.get(position);

        // Both the date and the time text come from the same timestamp, formatted two ways.
        String date = UIUtils.getDateFromTimestamp(good.getDate());
        String time = UIUtils.getTimeFromTimestamp(good.getDate());

        holder.tvName.setText(good.getName());
        holder.tvDate.setText(date);
        holder.tvTime.setText(time);
        String priceFormat = context.getString(R.string.format_goods_price);
        // String.valueOf turns the price into text before it is put into the format resource, so
        // the format receives a string argument.
        holder.tvPrice.setText(String.format(priceFormat, String.valueOf(good.getPrice())));
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, so RecyclerView sees an empty adapter instead of failing.
        return goods == null ? 0 : goods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        private TextView tvTime;

        private TextView tvName;

        private TextView tvPrice;

        /**
         * Looks up the four text views once per inflated row, so rebinding a recycled row does not
         * search the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.item_goods_tv_date);
            tvTime = itemView.findViewById(R.id.item_goods_tv_time);
            tvName = itemView.findViewById(R.id.item_goods_tv_title);
            tvPrice = itemView.findViewById(R.id.item_goods_tv_price);
        }
    }
}
