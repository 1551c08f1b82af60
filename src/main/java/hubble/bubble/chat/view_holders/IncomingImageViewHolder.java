/*
 * Holds the views of one incoming image message row in a RecyclerView, found once in the
 * constructor so binding reuses them without repeated findViewById lookups.
 */
package hubble.bubble.chat.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import hubble.bubble.R;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.SimpleRoundedImageView;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

public class IncomingImageViewHolder extends RecyclerView.ViewHolder {
    public SimpleRoundedImageView ivAva;
    public FontTextView tvName;
    public FontTextView tvHookahCount;
    public RoundedImageView rivImage;
    public FontTextView tvTime;
    /**
     * Not looked up in the constructor; stays null unless the caller assigns it.
     */
    public SimpleRoundedImageView ivStatus;


    public IncomingImageViewHolder(View view) {
        super(view);
        // Each cast assumes the layout uses that widget type for the id; a mismatch throws
        // ClassCastException when the holder is created.
        tvName = (FontTextView) view.findViewById(R.id.tv_sender_name);
        tvTime = (FontTextView) view.findViewById(R.id.tv_time);
        tvHookahCount = (FontTextView) view.findViewById(R.id.tv_hookah_count);
        rivImage = (RoundedImageView) view.findViewById(R.id.riv_image);
        ivAva = (SimpleRoundedImageView) view.findViewById(R.id.iv_sender_ava);
    }
}
