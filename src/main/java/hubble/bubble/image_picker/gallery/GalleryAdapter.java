/*
 * Shows the device's image thumbnails from a cursor as a grid and keeps one cell highlighted.
 * onBindViewHolder reads the path and image id at each position, loads the picture with Glide, and
 * tags the cell with its id and position. The shared click listener reads those tags back, reports
 * the id to the OnImageSelectedListener and moves the foreground overlay to the clicked cell.
 * selectedPosition and selectedView are shared by binding and clicking; because selectedPosition
 * starts at 0, the first cell is highlighted until another is clicked.
 */
package hubble.bubble.image_picker.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private Cursor cursor;
    private int selectedPosition;
    /**
     * Cell that carries the overlay; set when the selected position is bound and replaced on each
     * click.
     */
    private FrameLayout selectedView;
    private OnImageSelectedListener onImageSelectedListener;
    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both tags are set in onBindViewHolder; a view without them is ignored.
            Integer imageId = (Integer) view.getTag(R.id.image_id);
            Integer position = (Integer) view.getTag(R.id.position);
            if ((imageId != null) && (position != null)) {
                onImageSelectedListener.onImageSelect(imageId);
                selectedPosition = position;
                // The overlay is cleared from the previous cell before the clicked one gets it, so
                // only one cell shows it.
                selectedView.setForeground(null);
                selectedView = (FrameLayout) view;
                selectedView.setForeground(ContextCompat.getDrawable(context, R.color.item_foreground));
            }
        }
    };

    public GalleryAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // One cursor serves every binding, so it is moved to this position before each read; the
        // DATA column holds a file path that Glide loads directly.
        cursor.moveToPosition(position);
        String imageUri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
        Glide.with(context).load(imageUri).centerCrop().into(holder.ivPhoto);
        holder.itemView.setTag(R.id.image_id, id);
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onImageClickListener);

        // Binding the selected position again points selectedView at whichever holder now shows
        // it. A recycled holder bound to any other position loses the overlay.
        if (position == selectedPosition) {
            holder.frameLayout.setForeground(ContextCompat.getDrawable(context, R.color.item_foreground));
            selectedView = holder.frameLayout;
        } else {
            holder.frameLayout.setForeground(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor (before loading, or after swapCursor(null)) or a closed one gives an empty
        // grid instead of a failed read.
        return (cursor != null) && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /**
     * Replaces the cursor and redraws every cell; passing null empties the grid through
     * getItemCount.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private FrameLayout frameLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.item_gallery_iv_photo);
            // The item layout's root is cast here, so list_item_gallery needs a FrameLayout root
            // for the overlay.
            frameLayout = (FrameLayout) itemView;
        }
    }

    public interface OnImageSelectedListener {
        void onImageSelect(int id);
    }
}
