/*
 * Fills a drawer list with a profile header, one switch row per NavigationItem and a logout
 * footer, so adapter positions run one ahead of indexes into items. A click on a row is delivered
 * 100 ms later on the main thread to onItemClick. That method moves the checked state to the row
 * and reports its navigation id to the listener, along with whether it was already selected.
 * selectedPosition and selectedView track the single checked row across binds and clicks, and
 * unCheckAllTabs clears both. Profile data comes from the constructor or from swapProfileData,
 * which rebinds the whole list.
 */
package hubble.bubble.navigation_drawer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;

import hubble.bubble.R;
import hubble.bubble.models.User;
import hubble.bubble.utils.glide_utils.CropCircleWithBorderTransformation;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view-type codes returned by getItemViewType and switched on in onCreateViewHolder; any
     * other value falls through to a content row.
     */
    public static final int VIEW_TYPE_HEADER = 101;

    public static final int VIEW_TYPE_CONTENT = 102;

    public static final int VIEW_TYPE_FOOTER = 103;

    private OnOpenEditProfileListener onOpenEditProfileListener;

    private Context context;

    private User user;

    private ArrayList<NavigationItem> items;

    private OnNavigationItemClickListener onNavigationItemClickListener;

    /**
     * An adapter position, not an index into items, so 3 starts with items.get(2) checked; -1
     * matches no row.
     */
    private int selectedPosition = 3;

    /**
     * The switch of the checked row, recorded when that row is bound or clicked, so a later click
     * can uncheck it without a rebind.
     */
    private SwitchCompat selectedView;

    public void setOnOpenEditProfileListener(OnOpenEditProfileListener onOpenEditProfileListener) {
        this.onOpenEditProfileListener = onOpenEditProfileListener;
    }

    public interface OnOpenEditProfileListener {
        void openEditProfile();
    }


    public void setOnLogOutClickListener(View.OnClickListener onLogOutClickListener) {
        this.onLogOutClickListener = onLogOutClickListener;
    }

    public interface OnNavigationItemClickListener {

        void onItemClick(int navigationId, boolean selectedItemClicked);
    }

    /**
     * Setting -1 means no row matches when it is rebound, and the currently held switch is
     * unchecked at once.
     */
    public void unCheckAllTabs(){
        selectedPosition = -1;
        if (selectedView != null) {
            selectedView.setChecked(false);
        }
        selectedView = null;
    }

    /**
     * A no-op default, so the footer always gets a non-null listener; a listener set later reaches
     * the footer only when it is bound again.
     */
    private View.OnClickListener onLogOutClickListener = (View v) -> {};

    private View.OnClickListener onEditProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until setOnOpenEditProfileListener has supplied a listener.
            if (onOpenEditProfileListener != null) {
                onOpenEditProfileListener.openEditProfile();
            }
        }
    };

    public NavigationDrawerAdapter(Context context, User user, ArrayList<NavigationItem> items,
                                   OnNavigationItemClickListener onNavigationItemClickListener) {
        this.context = context;
        this.user = user;
        this.items = items;
        this.onNavigationItemClickListener = onNavigationItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                itemView = inflater.inflate(R.layout.header_drawer_layout, parent, false);
                holder = new HeaderViewHolder(itemView);
                break;
            case VIEW_TYPE_FOOTER:
                itemView = inflater.inflate(R.layout.footer_navigation_drawer, parent, false);
                holder = new FooterViewHolder(itemView);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_navigation_drawer, parent, false);
                holder = new ContentViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // With 5 items the count is 7: position 0 is the header, 1 to 5 are content rows and 6 is
        // the footer.
        if (position == 0) {
            itemViewType = VIEW_TYPE_HEADER;
        } else if (position == items.size() + 1){
            itemViewType = VIEW_TYPE_FOOTER;
        } else {
            itemViewType = VIEW_TYPE_CONTENT;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            onBindContentViewHolder((ContentViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder);
        } else if (holder instanceof FooterViewHolder) {
            onBindFooterViewHolder((FooterViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // A null list still shows the header and footer.
        return items == null ? 2 : items.size() + 2;
    }

    private void onBindContentViewHolder(ContentViewHolder holder, int position) {

        // The row that holds the selection is remembered here so that onItemClick can uncheck it
        // later.
        if (selectedPosition == position){
            selectedView = holder.switchCompat;
        }

        // Set on every bind because a recycled switch keeps the checked state of the row it showed
        // before.
        holder.switchCompat.setChecked(selectedPosition == position);

        // Subtracting 1 skips the header, so adapter position 1 shows items.get(0).
        NavigationItem item = items.get(position - 1);
        holder.switchCompat.setText(item.getTitle());
        holder.switchCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        // These tags are the only way onItemClick learns which row and destination the clicked
        // switch belongs to.
        holder.switchCompat.setTag(R.id.position, position);
        holder.switchCompat.setTag(R.id.navigation_id, item.getNavigationId());
        // Each bind subscribes afresh to clicks on this switch through RxView, and the handler
        // runs on the main thread after the delay.
        RxView.clicks(holder.switchCompat)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    onItemClick(holder.switchCompat);
                });
    }

    private void onBindHeaderViewHolder(HeaderViewHolder holder) {
        // With no user the header views are left as inflated or as last bound.
        if (user != null) {
            holder.imbEditProfile.setOnClickListener(onEditProfileClickListener);

            int borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.nav_drawer_iv_avatar_border_width);
            int color = ContextCompat.getColor(context, R.color.gold);

            // Crops the avatar to a circle with a gold border of the dimension-resource width,
            // drawing into Glide's shared bitmap pool.
            CropCircleWithBorderTransformation cropCircleWithBorderTransformation
                    = new CropCircleWithBorderTransformation(Glide.get(context).getBitmapPool(), borderWidth, color);

            Glide.with(context)
                    .load(user.getAvaPath())
                    .bitmapTransform(cropCircleWithBorderTransformation)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .error(R.drawable.ic_placeholder_ava_circle)
                    .into(holder.ivAvatar);

            holder.tvName.setText(user.getName());
        }
    }

    private void onBindFooterViewHolder(FooterViewHolder holder) {
        holder.itemView.setOnClickListener(onLogOutClickListener);
    }

    /**
     * Rebinds every row, not only the header, so the selection is also reapplied from
     * selectedPosition.
     */
    public void swapProfileData(User profile) {
        this.user = profile;
        notifyDataSetChanged();
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat switchCompat;

        public ContentViewHolder(View itemView) {
            super(itemView);
            switchCompat = (SwitchCompat) itemView.findViewById(R.id.item_navigation_sc);
        }
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;

        private ImageButton imbEditProfile;

        private TextView tvName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.header_nav_iv_avatar);
            imbEditProfile = (ImageButton) itemView.findViewById(R.id.header_nav_imb_edit_profile);
            tvName = (TextView) itemView.findViewById(R.id.header_nav_tv_name);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Example: with row 3 selected, a click on row 3 reports selectedItemClicked true and leaves
     * it checked; a click on row 5 unchecks row 3, checks row 5 and reports false.
     */
    private void onItemClick(View view) {

        Integer navigationId = (Integer) view.getTag(R.id.navigation_id);
        Integer position = (Integer) view.getTag(R.id.position);

        // Views without both tags are ignored.
        if (navigationId != null && position != null) {
            boolean selectedItemClicked = selectedPosition == position;
            if (selectedView != null){
                // Unchecks the old switch unless the same row was clicked again.
                selectedView.setChecked(selectedPosition == position);
            }
            selectedPosition = position;
            selectedView = (SwitchCompat) view;
            selectedView.setChecked(true);
            // Called after the selection state is updated, so the listener sees the new selection.
            onNavigationItemClickListener.onItemClick(navigationId, selectedItemClicked);
        }
    }
}
