package hubble.bubble.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import hubble.bubble.R;
import hubble.bubble.promotion.double_promtion.DoublePromotionAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The promotion pagers that no screen opens yet: the two-card pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPagersTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void twoCardPagerOfNoPromotionsHasNoPage() {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new DoublePromotionAdapter(activity.getSupportFragmentManager(), new ArrayList<>(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getChildCount());
    }
}
