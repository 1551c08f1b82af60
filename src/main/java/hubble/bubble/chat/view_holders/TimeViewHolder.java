/*
 * Holds the single date label of a separator row, found by the tv_date id.
 */
package hubble.bubble.chat.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import hubble.bubble.R;
import hubble.bubble.widgets.FontTextView;

public class TimeViewHolder extends RecyclerView.ViewHolder {
    public FontTextView tvTime;

    public TimeViewHolder(View view) {
        super(view);
        tvTime = (FontTextView) view.findViewById(R.id.tv_date);
    }
}
