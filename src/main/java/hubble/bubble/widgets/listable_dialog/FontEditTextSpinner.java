/*
 * Holds a list of Listable items and, when applyClick runs, shows them in an AlertDialog with
 * Cancel and OK controls, then writes the chosen label into the field. setItems must come first,
 * because it stores the list and builds the adapter that both setSelected and applyClick use. A
 * row tap reported by the adapter only records selectedItem and selectedPosition. OK hands those
 * two values to the callbacks and then sets the text. setSelected, the row callback and OK all
 * share the selection fields, so a choice carries over between openings.
 */
package hubble.bubble.widgets.listable_dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import hubble.bubble.R;
import hubble.bubble.utils.common_interfaces.Listable;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.FontTextView;

import java.util.List;

//EditText that lets the user pick an item from a dialog list
public class FontEditTextSpinner<T extends Listable> extends FontEditText {

    private List<T> mItems;
    private String mTitle;
    private CharSequence mHint;
    private OnItemSelectedListener<T> onItemSelectedListener;
    private OnDialogBtnClick<T> onDialogBtnClick;
    private ListableBaseAdapter mAdapter;
    private T selectedItem;
    private int selectedPosition;

    public FontEditTextSpinner(Context context) {
        super(context);
        // Construction with only a Context reads no attributes, so mTitle stays null until
        // setDialogTitle is called. The hint is read once here, so later setHint calls are not
        // seen.
        mHint = this.getHint();
    }

    public FontEditTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = getTitleFromAttrs(context, attrs);
        mHint = this.getHint();
    }

    public FontEditTextSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitle = getTitleFromAttrs(context, attrs);
        mHint = this.getHint();
    }

    private String getTitleFromAttrs(Context context, AttributeSet attrs) {
        // getString returns null when spinnerDialogTitle is not set in XML, and applyClick then
        // falls back to the hint. The TypedArray is recycled once the value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontEditTextSpinner, 0, 0);
        String title = a.getString(R.styleable.FontEditTextSpinner_spinnerDialogTitle);
        a.recycle();

        return title;
    }

    public void setDialogTitle(String title) {
        mTitle = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs on every draw, so it overrides any focusable or clickable setting made
        // elsewhere: the field cannot take focus for typing and stays clickable.
        setFocusable(false);
        setClickable(true);
    }

    public void setItems(List<T> items, boolean withRadioBtn) {
        // The list is kept by reference and must be non-null before setSelected or OK reads it. A
        // new adapter replaces any earlier one, but selectedItem and selectedPosition are not
        // reset.
        mItems = items;

        if (withRadioBtn) {
            mAdapter = new RadioGroupAdapter<>(items, getContext());
        } else {
            mAdapter = new DefAdapter<>(items, getContext());
        }
    }

    /**
     * Matches by the item's Listable id, not by its list position. In radio mode every other item
     * is unchecked, so at most one stays checked. The match becomes the choice that OK applies.
     * If no id matches, the text and the choice are left as they were.
     */
    public void setSelected(int itemId) {
        if (mAdapter instanceof RadioGroupAdapter) {
            for (T item : mItems) {
                if (item.getId() == itemId) {
                    item.setChecked(true);
                    setText(item.getLabel());
                    selectedItem = item;
                    selectedPosition = mItems.indexOf(item);
                } else {
                    item.setChecked(false);
                }
            }
            // Redraws the rows so the radio buttons show the new flags.
            mAdapter.notifyDataSetChanged();
        } else {
            for (T item : mItems) {
                if (item.getId() == itemId) {
                    setText(item.getLabel());
                    selectedItem = item;
                    selectedPosition = mItems.indexOf(item);
                }
            }
        }
    }

    public void applyClick() {
        // Without setItems no dialog opens and the call only logs.
        if (mAdapter == null) {
            Log.d("FontTextViewSpinner", "adapter not initiated");
        } else {
            LinearLayout llDialogRoot = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_cities, null, false);
            final ListView lvItems = (ListView) llDialogRoot.findViewById(R.id.lv_cities);
            FontTextView tvCancel = (FontTextView) llDialogRoot.findViewById(R.id.dialog_tv_cancel);
            FontTextView tvOk = (FontTextView) llDialogRoot.findViewById(R.id.dialog_tv_ok);
            lvItems.setAdapter(mAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (TextUtils.isEmpty(mTitle) && mHint != null) {
                // Stores the hint as the title, so later openings reuse it even if the hint
                // changes. With neither, the dialog has no title.
                mTitle = mHint.toString();
            }
            builder.setTitle(mTitle);
            builder.setView(llDialogRoot);
            AlertDialog dialog = builder.create();
            dialog.show();
            // This listener is set after show on every opening and replaces the adapter's previous
            // one. It only records the choice; closing the dialog is left to the buttons.
            mAdapter.setOnClickListener((item, selectedIndex) -> {
                selectedItem = (T) item;
                selectedPosition = selectedIndex;
            });
            tvCancel.setOnClickListener(v -> {
                if (onDialogBtnClick != null) {
                    onDialogBtnClick.onNegative();
                }
                // Cancel leaves the text and the stored choice unchanged.
                dialog.cancel();
            });
            // If nothing was tapped, both callbacks get the item from setSelected, else a null item
            // and the last stored position (0 on first use). The choice persists between openings.
            tvOk.setOnClickListener(v -> {
                if (onDialogBtnClick != null) {
                    onDialogBtnClick.onPositive(selectedItem, selectedPosition);
                }
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelectedListener(selectedItem, selectedPosition);
                }

                // The callbacks have already run, so a null choice is replaced only afterwards.
                // With items [A, B] and nothing chosen, the callbacks get (null, 0), the field
                // shows A's label, and A becomes the stored choice. An empty or null list just
                // closes the dialog.
                if (selectedItem == null) {
                    if (mItems != null && mItems.size() != 0) {
                        selectedItem = mItems.get(0);
                    } else {
                        dialog.cancel();
                        return;
                    }
                }
                setText(selectedItem.getLabel());
                dialog.cancel();
            });
        }

    }


    /**
     * Both listeners are read when OK is tapped, so they may be set after applyClick.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setOnDialogBtnClick(OnDialogBtnClick<T> onDialogBtnClick) {
        this.onDialogBtnClick = onDialogBtnClick;
    }

    /**
     * onNegative fires only from Cancel. onPositive fires from OK before the text is set and may
     * receive a null item.
     */
    public interface OnDialogBtnClick<T>{
        void onNegative();
        void onPositive(T selectedItem, int position);
    }
}
