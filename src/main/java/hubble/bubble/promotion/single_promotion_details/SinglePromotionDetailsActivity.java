/*
 * Loads one promotion by the id passed in the intent and shows its full details. onCreate finds
 * the views, starts the request and colours the system bars. The request runs on a new thread and
 * reports progress and errors through the PlaceHolderView. On success, showData fills the text, a
 * duration line with the city from the local Realm store, and a cover image sized to the screen
 * width. The subscription is kept in a CompositeSubscription and dropped in onDestroy, so no
 * callback reaches a finished activity.
 */
package hubble.bubble.promotion.single_promotion_details;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hubble.bubble.R;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.ImageData;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.PlaceHolderView;

import io.realm.Realm;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SinglePromotionDetailsActivity extends AppCompatActivity {

    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvToolbarTitle;
    private TextView tvDuration;
    private TextView tvDescription;
    private TextView tvPrice;
    private PlaceHolderView placeHolderView;
    private ImageView ivPlaceholder;
    private RelativeLayout rlRoot;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_promotion);
        // initViews must run first, because requestPromotion uses placeHolderView and
        // changeStatusBarStyle uses rlRoot, and both are found there.
        initViews();
        requestPromotion();
        changeStatusBarStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending request from calling showData or the placeholder after the
        // activity is destroyed.
        compositeSubscription.unsubscribe();
    }

    private void changeStatusBarStyle() {
        // Bar colours need Lollipop (API 21) and the light status bar flag needs Marshmallow (API
        // 23). Older versions keep the bars from the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_background_color));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rlRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void initViews() {
        ImageButton imbBack = (ImageButton) findViewById(R.id.activity_promotion_details_imb_back);
        ScrollView scrollView = (ScrollView) findViewById(R.id.activity_promotion_details_sv);
        rlRoot = (RelativeLayout) findViewById(R.id.activity_promotion_details_rl_root);
        placeHolderView = (PlaceHolderView) findViewById(R.id.activity_promotion_details_placeholder);
        tvToolbarTitle = (TextView) findViewById(R.id.activity_promotion_details_tv_title);
        ivCover = (ImageView) findViewById(R.id.fragment_promotion_details_iv_cover);
        tvTitle = (TextView) findViewById(R.id.fragment_promotion_details_tv_title);
        tvDuration = (TextView) findViewById(R.id.fragment_promotion_details_tv_duration);
        tvDescription = (TextView) findViewById(R.id.fragment_promotion_details_tv_description);
        tvPrice = (TextView) findViewById(R.id.fragment_promotion_details_tv_price);
        ivPlaceholder = (ImageView) findViewById(R.id.fragment_promotion_details_iv_placeholder);

        imbBack.setOnClickListener(view -> finish());
        placeHolderView.setDataContainer(scrollView);
    }

    private void requestPromotion() {
        // -1 marks a missing extra. With no id nothing is requested and the placeholder is left as
        // it is.
        int promotionId = getIntent().getIntExtra("promotionId", -1);
        if (promotionId != -1) {
            Observable<Promotion> observable = new ApiHelper(this).getPromotion(promotionId);
            // doOnRequest shows progress when the subscriber first requests items at subscription,
            // and both callbacks hide it again. A null promotion is shown as an internal error,
            // and a failure as the message from DefaultErrorHandler.
            Subscription subscription = observable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> placeHolderView.showProgress())
                    .subscribe(
                            (promotion -> {
                                placeHolderView.hideProgress();
                                if (promotion == null) {
                                    placeHolderView.showError(getString(R.string.error_internal_error), R.drawable.ic_placeholder_error);
                                } else {
                                    showData(promotion);
                                }
                            }),
                            (throwable -> {
                                throwable.printStackTrace();
                                String error = new DefaultErrorHandler(this).getErrorMessage(throwable);
                                placeHolderView.hideProgress();
                                placeHolderView.showError(error, R.drawable.ic_placeholder_error);
                            })
                    );
            compositeSubscription.add(subscription);
        }
    }

    private void showData(Promotion promotion) {

        tvToolbarTitle.setText(promotion.getTitle());
        tvTitle.setText(Html.fromHtml(promotion.getTitle()));
        tvDescription.setText(Html.fromHtml(promotion.getDescription()));
        // The start and end timestamps are formatted and passed to the duration format string in
        // that order.
        String dateStart = UIUtils.getDateFromTimestamp(promotion.getDateStart());
        String dateEnd = UIUtils.getDateFromTimestamp(promotion.getDateEnd());
        String format = getString(R.string.format_promotion_duration);
        String duration = String.format(format, dateStart, dateEnd);

        // The city comes from the local Realm store by the promotion's city id. With no match, the
        // duration line is shown without the city prefix.
        City city = Realm.getDefaultInstance().where(City.class).equalTo("id", promotion.getCityId()).findFirst();

        tvDuration.setText(city == null ? duration : "г." + city.getName() + " " + duration);
        tvPrice.setVisibility(promotion.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);

        // For type 1, "{username}" in the description is filled in from the stored profile when
        // there is one, and the place name is added to the duration line.
        if (promotion.getType() == 1) {
            User profile = ProfileWrapper.getMyProfile(this);
            if (profile != null) tvDescription.setText(Html.fromHtml(promotion.getDescription().replace("{username}", profile.getName())));
            // The type 1 line adds the place name and moves the dates to a second line. It calls
            // getPlace().getName() with no null check, so a type 1 promotion must carry a place
            // when its city is found.
            tvDuration.setText(city == null ? duration : "г." + city.getName() + ", " + promotion.getPlace().getName() + "\n" + duration);
        }

        tvPrice.setText(UIUtils.fmt(promotion.getPrice(), getResources()));

        ImageData imageData = promotion.getImageData();

        if (imageData != null) {
            int displayWidth = UIUtils.getDisplayWidth(this);
            // The height keeps the image's aspect ratio at full screen width. For example, an
            // 800x600 image on a 1080 px screen gives 600 / 800 * 1080 = 810. The float cast
            // avoids integer division, which would turn any image shorter than it is wide into 0.
            int height = (int) ((float) imageData.getHeight() / imageData.getWidth() * displayWidth);

            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();

            // Keep the cover no taller than it is wide
            layoutParams.height = height > displayWidth ? displayWidth : height;

            // The load is posted once, so it starts after the new height is set. (A layout
            // listener would start a new load on every layout pass, and each load lays out again.)
            ivCover.post(() -> Glide.with(getBaseContext())
                    .load(imageData.getUrl())
                    .centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide go on and put the result
                        // or the error into ivCover itself.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The separate placeholder image is hidden only once a cover has
                            // loaded. On failure it stays visible.
                            ivPlaceholder.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(ivCover));
        }
    }
}
