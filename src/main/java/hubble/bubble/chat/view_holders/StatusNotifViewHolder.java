/*
 * Holds the views of a status notification row: sender avatar, name, time, title, action and
 * place, all found when the holder is created.
 */
package hubble.bubble.chat.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import hubble.bubble.R;
import hubble.bubble.widgets.FontTextView;

public class StatusNotifViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivUserAva;
    public FontTextView tvTitle;
    public FontTextView tvPlace;
    public FontTextView tvTime;
    public FontTextView tvName;
    public FontTextView tvAction;

    public StatusNotifViewHolder(View v) {
        super(v);
        tvName = (FontTextView) v.findViewById(R.id.tv_sender_name);
        tvTime = (FontTextView) v.findViewById(R.id.tv_time);
        // The title is found by the rl_message_container id, so that view must be a FontTextView
        // here.
        tvTitle = (FontTextView) v.findViewById(R.id.rl_message_container);
        tvAction = (FontTextView) v.findViewById(R.id.tv_action);
        tvPlace = (FontTextView) v.findViewById(R.id.tv_place);
        // The avatar is typed as a plain ImageView, unlike the rounded avatars in message rows.
        ivUserAva = (ImageView) v.findViewById(R.id.iv_user_ava);
    }
}
