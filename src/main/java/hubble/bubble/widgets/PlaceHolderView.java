package hubble.bubble.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hubble.bubble.R;

/**
 * Stands in for a data container while it loads or when there is nothing to show: a progress
 * indicator, or an image with a message. Hidden again by hideProgress, which brings the container
 * back.
 */
public class PlaceHolderView extends FrameLayout {

    private View dataContainer;
    private LoadingDataProgress progress;
    private LinearLayout llError;
    private ImageView ivError;
    private TextView tvError;

    public PlaceHolderView(Context context) {
        super(context);
        init();
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());

        progress = new LoadingDataProgress(getContext());
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        llError = new LinearLayout(getContext());
        llError.setOrientation(LinearLayout.VERTICAL);
        llError.setGravity(Gravity.CENTER_HORIZONTAL);
        llError.setPadding(padding, padding, padding, padding);
        ivError = new ImageView(getContext());
        llError.addView(ivError, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvError = new TextView(getContext());
        tvError.setGravity(Gravity.CENTER);
        tvError.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        tvError.setPadding(0, padding, 0, 0);
        llError.addView(tvError, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(llError, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Nothing to show until one of the show methods is called
        setVisibility(GONE);
    }

    /**
     * The view this placeholder hides while it is shown.
     */
    public void setDataContainer(View dataContainer) {
        this.dataContainer = dataContainer;
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
        llError.setVisibility(GONE);
        dataContainer.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Hides the placeholder, progress or error alike, and shows the data container again.
     */
    public void hideProgress() {
        setVisibility(GONE);
        dataContainer.setVisibility(VISIBLE);
    }

    public void showError(String message, int drawableRes) {
        progress.setVisibility(GONE);
        ivError.setImageResource(drawableRes);
        tvError.setText(message);
        llError.setVisibility(VISIBLE);
        dataContainer.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showInternetError() {
        showError(getContext().getString(R.string.error_no_internet_connection), R.drawable.ic_placeholder_error);
    }
}
