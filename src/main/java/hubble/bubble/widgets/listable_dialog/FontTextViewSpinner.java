/*
 * Read-only counterpart of the edit-text spinner. applyClick shows the items in AlertDialog's own
 * list with a single cancel-labelled button; a row tap closes the dialog, shows the item's label
 * and reports the item. No selection is stored, and the dialog title is the hint read at
 * construction. The listener must be set before setItems, because setItems builds the adapter only
 * when a listener exists.
 */
package hubble.bubble.widgets.listable_dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;

import hubble.bubble.utils.common_interfaces.Listable;
import hubble.bubble.widgets.FontTextView;

import java.util.List;

public class FontTextViewSpinner<T extends Listable> extends FontTextView {

    private List<T> mItems;
    private ListableBaseAdapter mAdapter;
    private CharSequence mHint;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public FontTextViewSpinner(Context context) {
        super(context);
        mHint = this.getHint();
    }

    public FontTextViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHint = this.getHint();
    }

    public FontTextViewSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHint = this.getHint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setFocusable(false);
        setClickable(true);
    }

    public void setItems(List<T> items, boolean withRadioBtn) {
        mItems = items;
        // Without a listener no adapter is built. mItems changes but mAdapter keeps its earlier
        // value; on a first call that value is null, so applyClick only logs.
        if (onItemSelectedListener == null) {
            Log.d("FontEditText", "init listener first");
        } else if (withRadioBtn) {
            mAdapter = new RadioGroupAdapter<>(items, getContext());
        } else {
            mAdapter = new DefAdapter<>(items, getContext());
        }
    }

    /**
     * Only changes the text and, in radio mode, the checked flags. Unlike a row tap, it never
     * calls the listener.
     */
    public void setSelected(int itemId) {
        if (mAdapter instanceof RadioGroupAdapter) {
            for (T item : mItems) {
                if (item.getId() == itemId) {
                    item.setChecked(true);
                    setText(item.getLabel());
                } else {
                    item.setChecked(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            for (T item : mItems) {
                if (item.getId() == itemId) {
                    setText(item.getLabel());
                }
            }
        }
    }

    public void applyClick() {
        if (mAdapter == null) {
            Log.d("FontTextViewSpinner", "adapter not initiated");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(mHint);
            // No dialog click listener is passed, so selections arrive only through the adapter's
            // own listener set below.
            builder.setAdapter(mAdapter, null);
            // A button with a null listener just dismisses the dialog.
            builder.setPositiveButton(android.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            mAdapter.setOnClickListener((item, selectedIndex) -> {
                dialog.cancel();
                setText(((Listable) item).getLabel());

                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelectedListener((T) item, selectedIndex);
                }
            });
        }

    }


    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
