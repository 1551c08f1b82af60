/*
 * Shows one discount card full screen, as a QR code and as readable text, both taken from the
 * "cardNumber" intent extra. onCreate finds the views, wires the close button to finish, styles
 * the system bars and then fills in the card. When a configuration change with portrait
 * orientation reaches this activity, it closes itself only if the "CloseOnRotate" extra is true.
 */
package hubble.bubble.discount;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.utils.Utils;

import net.glxn.qrgen.android.QRCode;

public class DiscountCardActivity extends AppCompatActivity {

    //region Global variables

    private ConstraintLayout clRoot;

    private View.OnClickListener onCloseClickListener = view -> finish();

    //endregion

    //region Overriden methods

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount_card);
        ImageButton imbClose = (ImageButton) findViewById(R.id.activity_discount_cadr_imb_close);
        ImageView ivCard = (ImageView) findViewById(R.id.activity_discount_cadr_iv_card);
        clRoot = (ConstraintLayout) findViewById(R.id.activity_discount_card_cl_root);
        TextView tvCard = (TextView) findViewById(R.id.activity_discount_tv_card_number);

        imbClose.setOnClickListener(onCloseClickListener);

        // Must run after clRoot is assigned, because on API 23 and up it sets a flag on clRoot;
        // calling it earlier would hit a null field.
        changeStatusBarStyle();

        String cardNumber = getIntent().getStringExtra("cardNumber");
        // A missing or empty extra skips both views, so the image and the number keep whatever the
        // layout gives them.
        if(!TextUtils.isEmpty(cardNumber)){
            // The QR code encodes the raw card string as a 500 by 500 pixel bitmap, black on
            // white; only the text line below uses the reformatted number.
            Bitmap qrCodeBitmap = QRCode.from(cardNumber).withColor(Color.BLACK, Color.WHITE).withSize(500, 500).bitmap();
            ivCard.setImageBitmap(qrCodeBitmap);
            tvCard.setText(Utils.convertCardNumberForUser(cardNumber));
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The extra defaults to false, so a caller that never sets it keeps the screen open on
            // rotation.
            boolean closeOnRotate = getIntent().getBooleanExtra("CloseOnRotate", false);
            if (closeOnRotate) {
                finish();
            }
        }
    }

    //endregion

    //region Private methods




    private void changeStatusBarStyle(){
        // Bar colours need API 21. The light status bar flag needs API 23 and makes the status bar
        // icons dark against the toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar_background_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    //endregion
}
