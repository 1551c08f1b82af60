package hubble.bubble.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Modal dialog with only a spinning progress indicator on a transparent window. Shown and hidden
 * through UIUtils.showProgressDialog / hideProgressDialog.
 */
public class ProcessProgressDialog extends Dialog {

    public ProcessProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new LoadingDataProgress(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
