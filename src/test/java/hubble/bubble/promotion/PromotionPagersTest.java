/*
 * Builds the city promotion fragment and the two-card pager adapter inside a bare Robolectric
 * FragmentActivity, feeds them promotions parsed from lenient JSON with Gson, and idles the main
 * looper so pages are laid out before checking page counts, row text and the activity a tap
 * starts. The placeRow helper attaches a CityPromotionFragment, hands it one place holding the
 * given promotions, and returns the pager of that place's row.
 */
package hubble.bubble.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import hubble.bubble.R;
import hubble.bubble.models.Place;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.city.CityPromotionFragment;
import hubble.bubble.promotion.city.PlacePromotion;
import hubble.bubble.promotion.details.PromotionDetailsActivity;
import hubble.bubble.promotion.double_promtion.DoublePromotionAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The promotion pagers that no screen opens yet: the city screen's place rows and the two-card pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPagersTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity and no
     * fragment or content view carries over.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void twoCardPagerOfNoPromotionsHasNoPage() {
        ViewPager pager = new ViewPager(activity);
        // The generated id gives the pager an id before a fragment-backed adapter is set on it.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new DoublePromotionAdapter(activity.getSupportFragmentManager(), new ArrayList<>(), null));
        // Running queued main-thread work first means zero children shows that no page was made,
        // not that none was made yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void placeRowSkipsANullLastPromotion() {
        ViewPager pager = placeRow(promotion("{id:1,title:A}"), promotion("{id:2,title:B}"), null);
        // B, A, B, A: the copies at both ends are real promotions.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void typeOnePromotionWithoutAStoredProfileIsShownAndOpens() {
        // Gson's lenient parsing accepts the unquoted keys and the single-quoted text; nothing in
        // this test saves a profile first.
        ViewPager pager = placeRow(promotion("{id:1,type:1,title:A,shortDescription:'Hi, {username}'}"));
        View page = pager.getChildAt(0);
        assertEquals("A", ((TextView) page.findViewById(R.id.item_city_promotion_tv_name)).getText().toString());
        page.performClick();
        // The shadow only records the started intent; the details activity itself is never
        // launched here.
        assertEquals(PromotionDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shows one place with these promotions on the city screen and returns its pager. */
    private ViewPager placeRow(Promotion... promotions) {
        CityPromotionFragment fragment = CityPromotionFragment.newInstance(null);
        // commitNow attaches the fragment at once, so its view exists when showPromotions and
        // getView are called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PlacePromotion place = new PlacePromotion();
        place.setPlace(new Gson().fromJson("{id:10,name:Bar}", Place.class));
        place.setPromotions(new ArrayList<>(Arrays.asList(promotions)));
        fragment.showPromotions(new ArrayList<>(Arrays.asList(place)));
        shadowOf(Looper.getMainLooper()).idle();
        // Only one place is shown, so the first pager with this id is that place's row.
        return (ViewPager) fragment.getView().findViewById(R.id.item_place_promotion_view_pager);
    }

    private static Promotion promotion(String json) {
        return new Gson().fromJson(json, Promotion.class);
    }
}
