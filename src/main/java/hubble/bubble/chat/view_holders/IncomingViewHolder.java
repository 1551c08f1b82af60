/*
 * Holds the views of one incoming text message row, found once when the holder is created so
 * binding reuses them.
 */
package hubble.bubble.chat.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import hubble.bubble.R;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.SimpleRoundedImageView;

public class IncomingViewHolder extends RecyclerView.ViewHolder {
    public SimpleRoundedImageView ivAva;
    public FontTextView tvName;
    public FontTextView tvHookahCount;
    public FontTextView tvMessage;
    public FontTextView tvTime;
    /**
     * Not looked up in the constructor; stays null unless the caller assigns it.
     */
    public SimpleRoundedImageView ivStatus;


    public IncomingViewHolder(View view) {
        super(view);
        // Found by the id rl_message_container and cast to FontTextView, so that id must be a
        // FontTextView in this row's layout.
        tvMessage = (FontTextView) view.findViewById(R.id.rl_message_container);
        tvName = (FontTextView) view.findViewById(R.id.tv_sender_name);
        tvTime = (FontTextView) view.findViewById(R.id.tv_time);
        tvHookahCount = (FontTextView) view.findViewById(R.id.tv_hookah_count);
        ivAva = (SimpleRoundedImageView) view.findViewById(R.id.iv_sender_ava);
    }
}
