/*
 * Holds the views of one incoming reply row: a header showing the quoted message's name, text and
 * image, and below it the reply's own sender avatar, name, count, text, image and time, all looked
 * up once when the holder is created.
 */
package hubble.bubble.chat.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

public class IncomingReplyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvHeaderName;
    public TextView tvHeaderMessage;
    public ImageView ivHeader;
    public RoundedImageView ivMessage;
    public TextView tvName;
    public TextView tvHookahCount;
    public TextView tvTime;
    public TextView tvMessage;
    public ImageView ivAva;
    public RelativeLayout rlMessageContainer;


    public IncomingReplyViewHolder(View view) {
        super(view);
        // Header views show the quoted message, found by the tv_header_* and iv_image_header_reply
        // ids.
        tvHeaderName = (TextView) view.findViewById(R.id.tv_header_name);
        tvHeaderMessage = (TextView) view.findViewById(R.id.tv_header_message);
        ivHeader = (ImageView) view.findViewById(R.id.iv_image_header_reply);
        tvTime = (TextView) view.findViewById(R.id.tv_time);

        // The message container is exposed as a RelativeLayout so the caller can change the bubble
        // layout as a whole.
        rlMessageContainer = (RelativeLayout) view.findViewById(R.id.rl_message_container);
        tvName = (TextView) view.findViewById(R.id.tv_sender_name);
        tvHookahCount = (TextView) view.findViewById(R.id.tv_hookah_count);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        ivAva = (ImageView) view.findViewById(R.id.iv_sender_ava);
        // Uses the same riv_image id as the image holders, so this layout may attach an image to
        // the reply.
        ivMessage = (RoundedImageView) view.findViewById(R.id.riv_image);
    }
}
