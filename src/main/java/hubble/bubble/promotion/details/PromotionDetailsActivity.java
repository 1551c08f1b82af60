/*
 * Shows a pageable set of promotions taken from the launching Intent, with previous and next
 * buttons, a title and a position counter kept in step with the current page. The "promotions" and
 * "position" extras choose the list and the starting page, and without a list no views are set up.
 * Page changes from a swipe or a button pass through onPageSelected, which updates the buttons,
 * counter and title and returns the position as the activity result. Subscribing is passed to the
 * presenter, which reports back through the View methods. The subscribe container is hidden while
 * the profile has email notifications on.
 */
package hubble.bubble.promotion.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.ProcessProgressDialog;

import java.util.ArrayList;

public class PromotionDetailsActivity extends AppCompatActivity implements PromotionDetailsContract.View {
    private PromotionDetailsContract.Presenter presenter;

    private ImageButton imbNext;
    private ImageButton imbPrevious;
    private RelativeLayout rlRoot;
    private RelativeLayout rlSubscribeContainer;
    private TextView tvTitle;
    private TextView tvCounter;
    private ViewPager viewPager;

    private ProcessProgressDialog progressDialog;
    /**
     * Read by the click and page listeners; they are attached only when this list is non-null.
     */
    private ArrayList<Promotion> promotions;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_details);
        // The presenter is wired before the extras are read, so onDestroy can reach it even when
        // no list was passed.
        presenter = new PromotionDetailsPresenterImpl();
        presenter.onCreate(new PromotionDetailsModelImpl(), this, this);
        promotions = getIntent().getParcelableArrayListExtra("promotions");
        if (promotions != null) {
            // Defaults to 0 when absent and must be a valid index into promotions, or the get
            // below throws.
            int position = getIntent().getIntExtra("position", 0);
            progressDialog = new ProcessProgressDialog(this);

            ImageButton imbBack = (ImageButton) findViewById(R.id.activity_promotion_details_imb_back);
            ImageButton imbShare = (ImageButton) findViewById(R.id.activity_promotion_details_imb_share);
            FrameLayout flSubscribeToNews = (FrameLayout) findViewById(R.id.activity_promotion_details_fl_subscribe_to_news);
            imbNext = (ImageButton) findViewById(R.id.activity_promotion_details_imb_next);
            imbPrevious = (ImageButton) findViewById(R.id.activity_promotion_details_imb_previous);
            rlRoot = (RelativeLayout) findViewById(R.id.activity_promotion_details_rl_root);
            rlSubscribeContainer = (RelativeLayout) findViewById(R.id.activity_promotion_details_rl_subscribe_container);
            tvTitle = (TextView) findViewById(R.id.activity_promotion_details_tv_title);
            viewPager = (ViewPager) findViewById(R.id.activity_promotion_details_view_pager);
            tvCounter = (TextView) findViewById(R.id.activity_promotion_details_tv_counter);

            imbBack.setOnClickListener(onBackClickListener);
            imbShare.setOnClickListener(onShareClickListener);
            imbPrevious.setOnClickListener(onPreviousClickListener);
            imbNext.setOnClickListener(onNextClickListener);
            flSubscribeToNews.setOnClickListener(onSubscribeClickListener);

            // For example, position 0 of 3 disables previous and enables next, and a single
            // promotion disables both.
            imbPrevious.setEnabled(position != 0);
            imbNext.setEnabled(promotions.size() - 1 != position);

            String title = promotions.get(position).getTitle();
            tvTitle.setText(title);
            PromotionAdapter adapter = new PromotionAdapter(getSupportFragmentManager(), promotions);
            viewPager.setAdapter(adapter);
            // The page listener is added after this call, so the initial counter and title are set
            // explicitly here instead of by onPageSelected.
            viewPager.setCurrentItem(position);
            viewPager.addOnPageChangeListener(onPageChangeListener);
            updateCounter(position);
            changeStatusBarStyle();
            hideSubscribeBtnIfRequire();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter cancel its pending work.
        presenter.onDestroy();
    }

    private void hideSubscribeBtnIfRequire() {
        User profile = ProfileWrapper.getMyProfile(this);
        if (profile != null) {
            // The container is hidden when the user already receives email notifications.
            rlSubscribeContainer.setVisibility(profile.isEmailNotification() ? View.GONE : View.VISIBLE);
            // Re-evaluates the visibility on each profile change, so the button disappears once
            // email notifications turn on.
            profile.addChangeListener(changed -> rlSubscribeContainer.setVisibility(profile.isEmailNotification() ? View.GONE : View.VISIBLE));
        }

    }

    private void changeStatusBarStyle() {
        // Bar colours need API 21, and the light status bar flag, which gives dark status icons,
        // needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar_background_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rlRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void updateCounter(int currentPosition) {
        String counterFormat = getString(R.string.promotion_format_counter);
        // The counter is one-based; index 0 of 5 passes 1 and 5 to the format.
        tvCounter.setText(String.format(counterFormat, currentPosition + 1, promotions.size()));
    }

    private View.OnClickListener onBackClickListener = view -> finish();

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener onSubscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.subscribeToNews();
        }
    };

    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing on the last page; after moving, the button disables itself if the new
            // page is the last. For example, with 3 items, moving from 1 to 2 disables next.
            if (viewPager.getCurrentItem() != (promotions.size() - 1)) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                view.setEnabled(viewPager.getCurrentItem() != (promotions.size() - 1));
                // Having moved forward, the pager cannot be on the first page, so previous is
                // enabled.
                imbPrevious.setEnabled(true);
            }
        }
    };

    private View.OnClickListener onPreviousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors the next button: it disables itself on reaching page 0 and re-enables next.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                view.setEnabled(viewPager.getCurrentItem() != 0);
                imbNext.setEnabled(true);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe moves the pager without the buttons, so their states follow the page here.
            imbPrevious.setEnabled(position != 0);
            imbNext.setEnabled(promotions.size() - 1 != position);
            updateCounter(position);
            // The caller receives RESULT_OK with the last page shown, but only if the page changed
            // at least once, because setResult is called only here.
            Intent intent = new Intent();
            intent.putExtra("position", viewPager.getCurrentItem());
            String title = promotions.get(position).getTitle();
            tvTitle.setText(title);
            setResult(RESULT_OK, intent);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void showProgress() {
        UIUtils.showProgressDialog(progressDialog, false);
    }

    @Override
    public void hideProgress() {
        UIUtils.hideProgressDialog(progressDialog);

    }

    @Override
    public void showError(String error) {
        // The notification is attached to the root layout of this activity.
        new ErrorNotification(getBaseContext(), rlRoot, error).show();
    }

    @Override
    public void hideSubscribeButton() {
        // Slides the container down by its own height over 300 ms instead of setting it GONE, so
        // it keeps its place in the layout.
        rlSubscribeContainer
                .animate()
                .translationY(rlSubscribeContainer.getHeight())
                .setDuration(300)
                .start();
    }
}
