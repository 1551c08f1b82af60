/*
 * Shows a place's checks as swipeable pages, starting at a chosen one, with the current check's
 * number in the title. onCreate reads the place, checks and position from the launching intent and
 * closes at once if any is missing. It then builds the pager with ChecksPagerAdapter and sets the
 * first title itself; the page-change listener keeps the title in step afterwards.
 */
package hubble.bubble.discount.checks.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Check;
import hubble.bubble.models.Place;
import hubble.bubble.utils.UIUtils;

import java.util.ArrayList;

public class ChecksPagerActivity extends AppCompatActivity {
    private TextView tvTitle;

    private ArrayList<Check> checks;
    private String checkTitleFormat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checks_pager);

        Place place = getIntent().getParcelableExtra("place");
        checks = getIntent().getParcelableArrayListExtra("checks");
        // -1 marks a missing position extra.
        int position = getIntent().getIntExtra("position", -1);

        checkTitleFormat = getString(R.string.format_check_title_number);

        if (place == null || checks == null || position == -1 || checks.size() == 0) {
            finish();
            return;
        }

        ImageButton imbClose = (ImageButton) findViewById(R.id.activity_checks_pager_imb_close);
        imbClose.setOnClickListener(view -> finish());

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_checks_pager_vp);
        tvTitle = (TextView) findViewById(R.id.activity_checks_pager_tv_title);

        // An out-of-range position falls back to the first check for the title: position 5 with
        // three checks shows the title of check 0.
        int titleIndex = position >= 0 && position < checks.size() ? position : 0;
        String title = String.format(checkTitleFormat, checks.get(titleIndex).getPurchaseId());
        tvTitle.setText(title);

        int displayWidth = UIUtils.getDisplayWidth(this);
        int viewPagerPadding = getResources().getDimensionPixelOffset(R.dimen.activity_checks_pager_vp_horizontal_padding);
        int pageMargin = getResources().getDimensionPixelOffset(R.dimen.activity_checks_pager_pager_margin);

        ChecksPagerAdapter adapter = new ChecksPagerAdapter(getSupportFragmentManager(), checks, place, displayWidth);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Side padding with clipping turned off lets the neighbouring pages show at the edges, and
        // the page margin sets the gap between pages.
        viewPager.setPadding(viewPagerPadding, 0, viewPagerPadding, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(pageMargin);
        // The listener is added after setCurrentItem, so no callback fires for the starting page,
        // which is why its title is set above.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position comes from the pager and lies within the adapter's count, which is the
            // size of checks.
            String title = String.format(checkTitleFormat, checks.get(position).getPurchaseId());
            tvTitle.setText(title);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
