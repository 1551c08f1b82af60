/*
 * Binds a list of purchase checks into RecyclerView rows, each showing the check number, total
 * price, signed bonus, date and time, plus the name and address of one shared place. Row clicks go
 * through a single listener that reads the row's position from a view tag and forwards it to the
 * OnCheckClickListener set by the owner.
 */
package hubble.bubble.discount.checks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Check;
import hubble.bubble.models.Place;
import hubble.bubble.utils.UIUtils;

import java.util.ArrayList;

public class ChecksAdapter extends RecyclerView.Adapter<ChecksAdapter.ViewHolder> {
    /**
     * May be null, in which case the list shows no rows.
     */
    private ArrayList<Check> checks;
    /**
     * One place applies to every row; set it before binding, since setPlace does not rebind rows
     * that are already shown.
     */
    private Place place;
    private OnCheckClickListener onCheckClickListener;

    public ChecksAdapter(ArrayList<Check> checks) {
        this.checks = checks;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public void setOnCheckClickListener(OnCheckClickListener onCheckClickListener) {
        this.onCheckClickListener = onCheckClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Check check = checks.get(position);
        Context context = holder.itemView.getContext();

        // Without a place, the address and name views are left untouched.
        if (place != null) {
            holder.tvAddress.setText(place.getAddress());
            holder.tvPlaceName.setText(place.getName());
        }

        String checkNumberFormat = context.getString(R.string.format_check_number);
        String bonusesFormat = context.getString(R.string.format_new_bonuses);
        holder.tvName.setText(String.format(checkNumberFormat, check.getPurchaseId()));
        holder.tvPrice.setText(String.valueOf(check.getTotalPrice()));

        // The sign prefix is added only for zero and positive bonuses, because a negative value
        // already carries its minus sign: bonus 15 gives "+" and "15", bonus -5 gives "" and "-5",
        // and 0 gives "+" and "0".
        String bonusesString = String.format(bonusesFormat, check.getBonus() < 0 ? "" : "+", String.valueOf(check.getBonus()));
        holder.tvBonusValue.setText(bonusesString);

        String date = UIUtils.getDateFromTimestamp(check.getCreatedDate());
        String time = UIUtils.getTimeFromTimestamp(check.getCreatedDate());
        holder.tvDate.setText(date);
        holder.tvTime.setText(time);

        // The position is stored on the row so the shared click listener below can recover it
        // without a separate listener per row.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return checks == null ? 0 : checks.size();
    }

    /**
     * Created once and reused by every row.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.position);
            // A click on a row without a position tag, or before a click listener is set, is
            // ignored.
            if (position != null && onCheckClickListener != null)
                onCheckClickListener.onCheckClick(position);
        }
    };

    public interface OnCheckClickListener {
        void onCheckClick(int position);
    }

    /**
     * Caches the row's text views once per inflated layout, so binding does not repeat the view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvName;
        private TextView tvBonusValue;
        private TextView tvPrice;
        private TextView tvPlaceName;
        private TextView tvAddress;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.item_checks_tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.item_checks_tv_time);
            tvName = (TextView) itemView.findViewById(R.id.item_checks_tv_title);
            tvBonusValue = (TextView) itemView.findViewById(R.id.item_checks_tv_bonus_value);
            tvPrice = (TextView) itemView.findViewById(R.id.item_checks_tv_price);
            tvPlaceName = (TextView) itemView.findViewById(R.id.item_checks_tv_place_name);
            tvAddress = (TextView) itemView.findViewById(R.id.item_checks_tv_address);
        }
    }
}
