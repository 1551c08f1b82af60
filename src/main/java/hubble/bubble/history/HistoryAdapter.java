/*
 * Feeds a RecyclerView with one header row followed by one row per HistoryItem in the list passed
 * to the constructor. Position 0 is always the header, which holds a HookahProgress ring whose
 * progress is the list size. Every later position p binds element p-1 of the list.
 * getItemViewType, onBindViewHolder and getItemCount all rely on that one-row shift, so they must
 * change together. The shouldAnimate flag persists across binds: the ring animates on its first
 * bind and is set instantly after that.
 */
package hubble.bubble.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hubble.bubble.R;
import hubble.bubble.models.HistoryItem;
import hubble.bubble.utils.DateUtil;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.HookahProgress;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * HEADER serves as both the header's view type and its adapter position. onBindViewHolder
     * compares a position against it, which only works while it is 0.
     */
    public static final int HEADER = 0;
    private static final int ITEM = 1;
    private ArrayList<HistoryItem> mList;
    /**
     * True until the header's smooth animation runs its callback. It is read on every header bind
     * to choose between animating and setting the progress directly.
     */
    private boolean shouldAnimate;
    private boolean isAnimationStarted;

    public HistoryAdapter(ArrayList<HistoryItem> list) {
        mList = list;
        shouldAnimate = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_header, parent, false);
            holder = new HeaderHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            holder = new ItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == HEADER) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            initHeader(headerHolder, headerHolder.hookahProgress.getContext());
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            // The header occupies position 0, so list items are shifted by one
            initItem(itemHolder, mList.get(position - 1), itemHolder.itemView.getContext());
        }
    }

    private void initHeader(HeaderHolder holder, Context ctx) {
        holder.hookahProgress.setCircleColor(ctx.getResources().getColor(R.color.dark_grey_opac));
        holder.hookahProgress.setCircleProgressColor(ctx.getResources().getColor(R.color.gold));
        holder.hookahProgress.setPointerHaloColor(ctx.getResources().getColor(R.color.gold));
        holder.hookahProgress.setPointerColor(ctx.getResources().getColor(R.color.black));
        holder.hookahProgress.setPointerAlphaOnTouch(1);
        holder.hookahProgress.setPointerAlpha(1);
        holder.hookahProgress.setIsTouchEnabled(false);
        // Raises the ring's maximum tenfold when the list outgrows it. For example, 567 items
        // against a max of 100 give a max of 1000.
        if (mList.size() > holder.hookahProgress.getMax()) {
            holder.hookahProgress.setMax(holder.hookahProgress.getMax() * 10);
        }
        // The first bind animates toward the list size. The callback handed to setSmoothProgress
        // clears shouldAnimate, so later rebinds of the header jump straight to the value.
        if (shouldAnimate) {
            isAnimationStarted = true;
            holder.hookahProgress.setSmoothProgress(mList.size(), () -> shouldAnimate = false);

        } else {
            holder.hookahProgress.setProgress(mList.size());
        }
    }

    private void initItem(ItemHolder holder, HistoryItem model, Context ctx) {
        // The same date value is formatted twice: as day.month.year for the date field, and as a
        // 12-hour clock with its marker, lowercased, for the time field.
        holder.tvDate.setText(DateUtil.getDate(model.getDate(), "dd.MM.yyyy"));
        holder.tvTime.setText(DateUtil.getDate(model.getDate(), "hh:mm a").toLowerCase());
        holder.tvName.setText(model.getName());
        holder.tvDescr.setText(model.getDescription());
        // Paid entries get a gold dot and the price with a fixed suffix in gold. Unpaid ones get a
        // grey dot and a not-paid string in light grey. Both branches set the dot, the text and
        // the colour, so a recycled holder keeps no styling from its previous item.
        if (model.isPaid()) {
            holder.ivDot.setBackgroundResource(R.drawable.shape_gold_dot);
            holder.tvPrice.setText(model.getPrice() + " грн.");
            holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.gold));
        } else {
            holder.ivDot.setBackgroundResource(R.drawable.shape_grey_dot);
            holder.tvPrice.setText(ctx.getResources().getString(R.string.history_not_paid));
            holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.light_grey));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still shows the header with zero progress.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == HEADER) ? HEADER : ITEM;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        FontTextView tvDate;
        FontTextView tvTime;
        FontTextView tvName;
        FontTextView tvDescr;
        FontTextView tvPrice;
        View ivDot;

        ItemHolder(View convertView) {
            super(convertView);
            tvDate = (FontTextView) convertView.findViewById(R.id.tv_date);
            tvTime = (FontTextView) convertView.findViewById(R.id.tv_time);
            tvName = (FontTextView) convertView.findViewById(R.id.tv_name);
            tvDescr = (FontTextView) convertView.findViewById(R.id.tv_description);
            tvPrice = (FontTextView) convertView.findViewById(R.id.tv_price);
            ivDot = convertView.findViewById(R.id.v_dot);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HookahProgress hookahProgress;
        ImageView ivAvatar;

        HeaderHolder(View convertView) {
            super(convertView);
            hookahProgress = (HookahProgress) convertView.findViewById(R.id.csb_hookah_progress);
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_history_avatar);
        }
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
