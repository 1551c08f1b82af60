/*
 * Drives the discount screens of the main activity under Robolectric: a signed-in user opens the
 * card list from the drawer, adds cards by number, opens a card's details with its goods and
 * checks, and follows the intents it starts to the check pager and the QR code activity. Each step
 * clicks real views and then waits on a condition over the current fragment in the main container
 * or over a list's bound rows, so each wait must pass before the next lookup. Small static helpers
 * find the current screen, a card row, a view's text or any shown text in a view tree, and type a
 * card number key by key.
 */
package hubble.bubble.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.discount.add_card.NewDiscountCardFragment;
import hubble.bubble.discount.card_list.CardListFragment;
import hubble.bubble.discount.checks.pager.ChecksPagerActivity;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.promotion.PromotionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscountTest extends ServerTest {

    @Test
    public void discountFromDrawerAddsACardAndShowsItsChecksGoodsAndQrCode() {
        signedInUser("0502220011");
        MainActivity activity = startMain();
        open(activity, Navigation.DISCOUNT, CardListFragment.class);
        View list = screen(activity).getView();
        // Waits for the empty-list message before adding, so the row read later is the card added
        // in this test.
        waitFor(() -> hasText(list, activity.getString(R.string.error_no_any_card)));

        // Add a card: the number is grouped by four as it is typed.
        list.findViewById(R.id.fragment_list_cards_fab_add).performClick();
        waitFor(() -> screen(activity) instanceof NewDiscountCardFragment);
        View add = screen(activity).getView();
        // Seventeen digits go in and sixteen come out, in groups of four joined by hyphens, so the
        // field stops taking digits after the sixteenth.
        assertEquals("1000-2000-3000-4001", type(add, "10002000300040019"));
        add.findViewById(R.id.fragment_add_discount_card_re_add).performClick();
        // The add screen returns to the card list; row 0 stays null until the list binds its first
        // holder, so this wait also covers the list's load.
        waitFor(() -> screen(activity) instanceof CardListFragment && row(list, 0) != null);
        View card = row(list, 0);
        assertEquals("Orbit Lounge Center", text(card, R.id.item_card_tv_place_name));
        assertEquals("1000-2000-3000-4001", text(card, R.id.item_card_tv_card_number));
        assertEquals("1250.5", text(card, R.id.item_card_tv_price_value));
        assertEquals(activity.getString(R.string.text_type_guest), text(card, R.id.item_card_tv_card_type));

        // Card details: bonus, balance, and the goods of both checks, in check order.
        card.performClick();
        waitFor(() -> screen(activity) instanceof DiscountFragment);
        View details = screen(activity).getView();
        assertEquals("5.0", text(details, R.id.fragment_discount_tv_bonus_balance));
        assertEquals("1250.5", text(details, R.id.fragment_discount_tv_discount));
        // The goods and checks lists live in the tab pages, which appear after the details view
        // itself, so the lookups below wait for them.
        waitFor(() -> details.findViewById(R.id.fragment_checks_rv) != null);
        RecyclerView goods = (RecyclerView) details.findViewById(R.id.fragment_goods_rv);
        String[] names = {"Classic hookah", "Mojito", "Caesar salad", "Hookah on grapefruit"};
        assertEquals(4, goods.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            int position = i;
            // A RecyclerView binds only rows in view, so each row is scrolled to and waited for
            // before its title is read.
            goods.scrollToPosition(i);
            waitFor(() -> goods.findViewHolderForAdapterPosition(position) != null);
            assertEquals(names[i], text(goods.findViewHolderForAdapterPosition(i).itemView, R.id.item_goods_tv_title));
        }

        // Checks tab: a check opens the check pager at that check.
        ((TabLayout) details.findViewById(R.id.fragment_discount_tabs)).getTabAt(1).select();
        RecyclerView checks = (RecyclerView) details.findViewById(R.id.fragment_checks_rv);
        // Position 1 is the second of the two checks, the one checked and clicked below.
        waitFor(() -> checks.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, checks.getAdapter().getItemCount());
        View check = checks.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Check #A-1107", text(check, R.id.item_checks_tv_title));
        assertEquals("-100.0", text(check, R.id.item_checks_tv_bonus_value));
        assertEquals("Orbit Lounge Center", text(check, R.id.item_checks_tv_place_name));
        check.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // pager itself from that same intent.
        Intent pagerIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ChecksPagerActivity> pager = Robolectric.buildActivity(ChecksPagerActivity.class, pagerIntent).setup();
        View checkPager = pager.get().getWindow().getDecorView();
        waitFor(() -> true);
        assertEquals("Check #A-1107", text(checkPager, R.id.activity_checks_pager_tv_title));
        assertTrue(hasText(checkPager, "Hookah on grapefruit"));
        // Turned, the pager keeps its pages' checks.
        View turned = pager.recreate().get().getWindow().getDecorView();
        waitFor(() -> true);
        assertTrue(hasText(turned, "Hookah on grapefruit"));

        // The card as a QR code.
        details.findViewById(R.id.fragment_discount_imb_discount).performClick();
        Intent cardIntent = shadowOf(activity).getNextStartedActivity();
        // The QR activity is built from its recorded intent the same way; the code is checked
        // through its bitmap's width of 500 pixels.
        View qr = Robolectric.buildActivity(DiscountCardActivity.class, cardIntent).setup().get().getWindow().getDecorView();
        assertEquals("1000-2000-3000-4001", text(qr, R.id.activity_discount_tv_card_number));
        ImageView code = (ImageView) qr.findViewById(R.id.activity_discount_cadr_iv_card);
        assertEquals(500, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());

        // Offline, the list is the stored profile's (saved when the list loads online).
        open(activity, Navigation.SALE, PromotionFragment.class);
        open(activity, Navigation.DISCOUNT, CardListFragment.class);
        waitFor(() -> row(screen(activity).getView(), 0) != null);
        open(activity, Navigation.SALE, PromotionFragment.class);
        // With no active network the next load cannot reach the network, so the row found
        // afterwards comes from the profile stored during the online load.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(activity, Navigation.DISCOUNT, CardListFragment.class);
        waitFor(() -> row(screen(activity).getView(), 0) != null);
    }

    @Test
    public void cardNumberFormattingAnUnknownCardAndACardWithoutChecks() {
        signedInUser("0502220012");
        MainActivity activity = startMain();
        open(activity, Navigation.DISCOUNT, CardListFragment.class);
        View list = screen(activity).getView();
        list.findViewById(R.id.fragment_list_cards_fab_add).performClick();
        waitFor(() -> screen(activity) instanceof NewDiscountCardFragment);
        View add = screen(activity).getView();

        // The number is grouped by four as typed, deleted or pasted; letters are dropped.
        assertEquals("1234-5", type(add, "12345"));
        EditText et = (EditText) add.findViewById(R.id.fragment_add_discount_card_et_number);
        // Deleting the last digit of 1234-5 leaves 1234-, and the formatter drops the trailing
        // hyphen.
        et.getText().delete(et.length() - 1, et.length());
        assertEquals("1234", et.getText().toString());
        // A paste goes through setText: the space, the plus sign and the letter are dropped and
        // the nine digits regrouped as 1234-5678-9.
        et.setText("1234 5678+9a");
        assertEquals("1234-5678-9", et.getText().toString());

        // type empties the field first, so the text left from the checks above does not mix in.
        type(add, "1000200030009999");
        add.findViewById(R.id.fragment_add_discount_card_re_add).performClick();
        // An unknown number keeps the add screen open and shows the not-found message inside it.
        waitFor(() -> hasText(add, "There is no discount card with this number."));

        // A known card that has no checks; the add succeeds and the list shows it as row 0.
        type(add, "1000200030004004");
        add.findViewById(R.id.fragment_add_discount_card_re_add).performClick();
        waitFor(() -> screen(activity) instanceof CardListFragment && row(list, 0) != null);
        row(list, 0).performClick();
        waitFor(() -> screen(activity) instanceof DiscountFragment);
        View details = screen(activity).getView();
        // With no checks the goods list shows its No items placeholder, and the discount reads
        // 0.0.
        waitFor(() -> hasText(details, "No items"));
        assertEquals("0.0", text(details, R.id.fragment_discount_tv_discount));
    }

    /** Types the digits one at a time into the emptied field, as a keyboard does. */
    private static String type(View add, String digits) {
        // Inserting at the cursor one character at a time runs the field's text watchers after
        // each key, which is the typing path; a single setText takes the paste path instead.
        EditText et = (EditText) add.findViewById(R.id.fragment_add_discount_card_et_number);
        et.setText("");
        for (char c : digits.toCharArray()) {
            et.getText().insert(et.getSelectionEnd(), String.valueOf(c));
        }
        // Returns the text after formatting, which callers compare against the grouped form.
        return et.getText().toString();
    }

    /**
     * Opens a drawer item and waits until the main container holds a fragment of the given class.
     */
    private static void open(MainActivity activity, Navigation item, Class<?> screenClass) {
        openDrawerItem(activity, item);
        waitFor(() -> screenClass.isInstance(screen(activity)));
    }

    private static Fragment screen(MainActivity activity) {
        // Returns whatever fragment fills the main container now; it changes as screens open, so
        // callers look it up again after each wait.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }

    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.fragment_list_cards_rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Null while no holder is bound at this position, which lets the waits above poll for a
        // row to appear.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View view, String text) {
        // A TextView matches only when shown and when its whole text is equal, so hidden
        // placeholders and partial matches do not count.
        if (view instanceof TextView) return view.isShown() && text.equals(((TextView) view).getText().toString());
        // Searches children depth first; a view that is neither a TextView nor a ViewGroup gives
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
