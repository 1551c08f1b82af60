/*
 * Drives the hookah ordering screens of MainActivity under Robolectric against the server that
 * ServerTest provides. It also checks the data the order presenter builds and the server's answers
 * to bad orders. The UI tests move between the hookah editor, the tobacco-only editor and the
 * order list mostly by clicks, then read totals and rows back from the views. Most steps go
 * through the private helpers at the bottom, which find the fragment in the main container and
 * open and close dialogs by their class-name fragment tag. Two tests call the presenters directly
 * with hand-written views, and one calls the API helper alone.
 */
package hubble.bubble.order_hookah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.models.OrderHookah;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahContract;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahFragment;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahModelImpl;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahPresenterImpl;
import hubble.bubble.order_hookah.adding_hookah.hookahs_dialog.HookahsDialog;
import hubble.bubble.order_hookah.adding_hookah.taste_dialog.TasteSelectDialog;
import hubble.bubble.order_hookah.adding_hookah.type_dialog.TypeSelectDialog;
import hubble.bubble.order_hookah.adding_tobacco.AddingTobaccoFragment;
import hubble.bubble.order_table.NumberPickerDialog;
import hubble.bubble.utils.Prefs;
import hubble.bubble.widgets.SettingsSwitch;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class OrderHookahTest extends ServerTest {
    /**
     * The activity that screen(), open() and close() search for fragments; a UI test sets it
     * before using them, and the rotation test replaces it after recreating.
     */
    private MainActivity activity;

    @Test
    public void orderHookahFromDrawerAddsEditsRemovesAndSends() {
        signedInUser("0502220001");
        activity = startMain();
        openDrawerItem(activity, Navigation.ORDER_HOOKAH);
        // An empty list opens the hookah editor at once; the oven (50) and charcoal (20) prices load.
        waitFor(() -> screen() instanceof AddingHookahFragment);
        View editor = screen().getView();
        // The editor fills in the oven price only once its request returns, so prices are read
        // after that.
        waitFor(() -> "50.0".equals(text(editor, R.id.fragment_adding_hookah_tv_oven_value)));
        // Before any choice, the total holds only one charcoal at 20.
        assertEquals("20.0", text(editor, R.id.fragment_order_hookah_list_tv_price));   // one charcoal
        // With nothing chosen, the checkout button does not leave the editor.
        click(editor, R.id.fragment_order_hookah_list_re_order);
        assertTrue(screen() instanceof AddingHookahFragment);
        choose(editor, 0, 1, 1);                                  // Light, Desert Mist 320
        number(editor, R.id.fragment_adding_hookah_v_amount_of_tobacco, 2);
        number(editor, R.id.fragment_adding_hookah_v_charcoal, 3);
        // The total is 320 per tobacco × 2 + 20 per charcoal × 3 = 640 + 60 = 700.
        assertEquals("700.0", text(editor, R.id.fragment_order_hookah_list_tv_price));
        ((SettingsSwitch) editor.findViewById(R.id.fragment_adding_hookah_ss_oven)).setSwitchSelected(true);
        // The oven adds 50, giving 750; the total changes after the switch, hence the wait.
        waitFor(() -> "750.0".equals(text(editor, R.id.fragment_order_hookah_list_tv_price)));
        // The list view returned here is kept and read after each later editor returns to the
        // list.
        View list = checkout(editor);

        click(list, R.id.fragment_order_hookah_list_ll_add_service);
        View tobacco = screen().getView();
        assertTrue(screen() instanceof AddingTobaccoFragment);
        choose(tobacco, 2, 0, 0);                                 // Strong, Black Cedar 400
        number(tobacco, R.id.fragment_adding_hookah_v_amount_of_tobacco, 1);
        checkout(tobacco);
        // The total is 750 for the hookah plus 400 for one tobacco of the extra order, giving
        // 1150.
        assertEquals("1150.0", text(list, R.id.fragment_order_hookah_list_tv_price));
        // Row 1 is the tobacco-only order, titled as the first additional service.
        assertEquals("Additional services #1", text(row(list, 1), R.id.item_order_hookah_tv_title));

        // Editing an item: its editor requests types and tobaccos itself.
        click(row(list, 0), R.id.item_order_hookah_cv_container);
        View edit = screen().getView();
        // Red Ember at 360, with the item's counts and oven kept: 360 × 2 + 3 × 20 + 50 = 830.
        choose(edit, 1, 1, 0);                                    // Medium, Red Ember 360
        assertEquals("830.0", text(edit, R.id.fragment_order_hookah_list_tv_price));
        checkout(edit);
        assertEquals("Red Ember", text(row(list, 0), R.id.item_order_hookah_tv_tobacco_value));
        click(row(list, 1), R.id.item_order_hookah_cv_container);
        View editTobacco = screen().getView();
        assertTrue(screen() instanceof AddingTobaccoFragment);
        // A tobacco-only item is edited through tobacco and taste alone, with no type picked.
        pick(editTobacco, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 1); // Night Owl 420
        pick(editTobacco, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 1);
        checkout(editTobacco);
        // The total is 830 + 420 = 1250.
        assertEquals("1250.0", text(list, R.id.fragment_order_hookah_list_tv_price));

        // Extra tobacco alone is no order.
        click(row(list, 0), R.id.item_order_hookah_imb_delete);
        // Deleting the hookah row leaves only the 420 tobacco order.
        assertEquals("420.0", text(list, R.id.fragment_order_hookah_list_tv_price));
        click(list, R.id.fragment_order_hookah_list_re_order);
        // With only an additional service in the list, the send is refused with the select-hookah
        // error.
        assertTrue(hasText(list, activity.getString(R.string.error_select_hookah)));
        click(list, R.id.fragment_order_hookah_list_ll_add_hookah);
        View again = screen().getView();
        // The new hookah has one tobacco and one charcoal, so 300 + 20 = 320 joins the 420 for
        // 740.
        choose(again, 0, 0, 0);                                   // Golden Leaf 300 + charcoal 20
        checkout(again);
        assertEquals("740.0", text(list, R.id.fragment_order_hookah_list_tv_price));

        // A rejected send shows the error and keeps the list; a good one shows the success text.
        String key = Prefs.getAuthKey(activity);
        // An auth key the server does not accept makes the next send fail.
        Prefs.setAuthKey(activity, "expired");
        click(list, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> hasText(list, activity.getString(R.string.error_internal_error)));
        // The failed send leaves both items in the list.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.fragment_order_hookah_list_rv_orders)).getAdapter().getItemCount());
        Prefs.setAuthKey(activity, key);
        click(list, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> hasText(list, activity.getString(R.string.order_hookah_text_order_created)));
        // Only the accepted send counts on the profile, so the hookah count is one.
        assertEquals(1, new ApiHelper(activity).getProfile().toBlocking().first().getHookasCount());
    }

    @Test
    public void aRecreatedListKeepsItsTotalAndARestoredPickerClosesOnOk() {
        signedInUser("0502220004");
        // Kept as a controller so the activity can be recreated later in the test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        openDrawerItem(activity, Navigation.ORDER_HOOKAH);
        waitFor(() -> screen() instanceof AddingHookahFragment);
        View editor = screen().getView();
        waitFor(() -> "50.0".equals(text(editor, R.id.fragment_adding_hookah_tv_oven_value)));
        choose(editor, 0, 0, 0);                                  // Golden Leaf 300 + charcoal 20
        checkout(editor);
        Fragment orders = screen();
        // Detaching and attaching rebuilds the list's view, and the 320 total must come back with
        // it.
        activity.getSupportFragmentManager().beginTransaction().detach(orders).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(orders).commitNow();
        assertEquals("320.0", text(orders.getView(), R.id.fragment_order_hookah_list_tv_price));

        // The device turns while the type picker is open: the restored picker has no editor to answer.
        click(orders.getView(), R.id.fragment_order_hookah_list_ll_add_hookah);
        open(screen().getView(), R.id.fragment_order_hookah_v_type, TypeSelectDialog.class);
        // Recreating plays a rotation; the restored TypeSelectDialog is then found under its
        // class-name tag in the new activity.
        activity = main.recreate().get();
        // Lets the recreated activity's posted work run before the dialog is looked up.
        waitFor(() -> true);
        DialogFragment restored = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TypeSelectDialog.class.getName());
        // Passes only if OK dismisses the restored dialog even though no editor receives the
        // chosen type.
        close(restored.getDialog().findViewById(R.id.dialog_promotion_city_tv_ok), TypeSelectDialog.class);
    }

    @Test
    public void servicesRequestedWhileTypesLoadLetTheTypesArrive() {
        signedInUser("0502220005");
        boolean[] done = new boolean[2];                          // types shown, progress dialog hidden
        AddingHookahPresenterImpl presenter = new AddingHookahPresenterImpl();
        // The view records only the two callbacks that end the wait; the presenter uses the real
        // model and server.
        presenter.onCreate(new AddingHookahModelImpl(), new AddingHookahContract.View() {
            public void showHookahs(ArrayList<Hookah> hookahs) { }
            public void showTypes(ArrayList<HookahType> types) { done[0] = true; }
            public void showData(ArrayList<AdditionalService> services) { }
            public void hideProgress() { }
            public void showErrorPlaceholder(String error, int image) { }
            public void showErrorNotification(String error) { }
            public void hideProgressDialog() { done[1] = true; }
            public void showProgressDialog() { }
            public void showProgress() { }
        }, Robolectric.buildActivity(Activity.class).get());
        presenter.requestTypes();
        // The services request follows at once, while types are still loading; the test times out
        // if it keeps the types from showing or the progress dialog from closing.
        presenter.requestAdditionalServices();
        waitFor(() -> done[0] && done[1]);
    }

    @Test
    public void orderDataListsEachItemWithItsKindAndExtras() {
        String[] sent = new String[1];
        OrderHookahContract.View view = new OrderHookahContract.View() {
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String error) { }
            public void showSuccessPlaceholder() { }
        };
        OrderHookahPresenterImpl presenter = new OrderHookahPresenterImpl();
        // The model records the price and data it gets and returns an empty Observable, so nothing
        // is sent.
        presenter.onCreate((context, price, data) -> {
            sent[0] = price + " " + data;
            return Observable.<ResponseBody>empty();
        }, view, Robolectric.buildActivity(Activity.class).get());
        Gson gson = new Gson();
        ArrayList<OrderHookah> order = new ArrayList<>();
        // Gson reads this lenient JSON, with unquoted names and values, into the model.
        order.add(gson.fromJson("{type: {name: Light}, hookah: {name: 'Golden Leaf', price: 300}, taste: {name: Mint},"
                + " tobaccoCount: 2, charcoalCount: 3, charcoalPrice: 20, ovenPrice: 50, hasOven: true}", OrderHookah.class));
        order.add(gson.fromJson("{type: {name: Strong}, hookah: {name: 'Night Owl', price: 420}, taste: {name: Coffee},"
                + " tobaccoCount: 1, additionalService: true}", OrderHookah.class));
        // sendOrder passes the given total on; 1130 is 710 + 420 but is not computed by the test.
        presenter.sendOrder(order, 1130f);
        waitFor(() -> sent[0] != null);

        // A limit of 2 splits only at the first space, since the JSON part holds names with
        // spaces.
        assertEquals("1130.0", sent[0].split(" ", 2)[0]);
        // The hookah is order_type 1 priced 300 × 2 + 3 × 20 + 50 = 710. The tobacco-only item is
        // order_type 2 priced 420 × 1, without charcoal or oven fields. Parsed trees are compared,
        // so spacing and key order do not matter.
        assertEquals(JsonParser.parseString("[{order_type: 1, type: Light, tobacco: 'Golden Leaf', taste: Mint,"
                + " tobacco_count: 2, price: 710, charcoal_count: 3, need_oven: true},"
                + " {order_type: 2, type: Strong, tobacco: 'Night Owl', taste: Coffee, tobacco_count: 1, price: 420}]"),
                JsonParser.parseString(sent[0].split(" ", 2)[1]));
    }

    @Test
    public void serverRejectsAnEmptyOrUnreadableOrder() {
        signedInUser("0502220003");
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        // Each case, an empty string, an empty array and text that is not JSON, must be refused.
        for (String data : new String[]{"", "[]", "not json"}) {
            try {
                api.sendOrderHookah(100f, data).toBlocking().first();
                // This AssertionError is not an HttpException, so it escapes the catch and fails
                // the test when data is accepted.
                throw new AssertionError("accepted " + data);
            } catch (HttpException e) {
                assertEquals(422, e.code());
            }
        }
    }

    /**
     * Looked up on each call, since each screen replaces the previous fragment in the container.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Waiting on a condition that is already true lets the work the click posted run before
        // the next step.
        waitFor(() -> true);
    }

    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.fragment_order_hookah_list_rv_orders);
        // A holder exists only once the RecyclerView has laid out that position.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Picks by list position in the type, tobacco and taste dialogs, in that order; the taste
     * dialog opens from the field with the _v_date id.
     */
    private void choose(View screen, int type, int tobacco, int taste) {
        pick(screen, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, type);
        pick(screen, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, tobacco);
        pick(screen, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, taste);
    }

    private View checkout(View editor) {
        click(editor, R.id.fragment_order_hookah_list_re_order);
        // Checkout returns to the order list, and the wait ends only once it is on screen.
        waitFor(() -> screen() instanceof OrderHookahFragment);
        return screen().getView();
    }

    private void pick(View screen, int field, Class<?> dialogClass, int position) {
        Dialog dialog = open(screen, field, dialogClass);
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.dialog_promotion_city_rv_cities);
        // The chosen row must be laid out before it can be clicked.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // OK closes the dialog, and close() waits until its fragment is gone.
        close(dialog.findViewById(R.id.dialog_promotion_city_tv_ok), dialogClass);
    }

    private void number(View screen, int field, int value) {
        Dialog dialog = open(screen, field, NumberPickerDialog.class);
        ((NumberPicker) dialog.findViewById(R.id.dialog_number_picker_np)).setValue(value);
        close(dialog.findViewById(R.id.dialog_number_picker_tv_ok), NumberPickerDialog.class);
    }

    private Dialog open(View screen, int field, Class<?> dialogClass) {
        click(screen, field);
        // Dialogs are shown under their class name as the fragment tag, which is how open() and
        // close() find them.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName()) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName())).getDialog();
    }

    private void close(View ok, Class<?> dialogClass) {
        ok.performClick();
        // Returns only once the dialog fragment is removed, so a dialog that stays open fails the
        // test by timeout.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName()) == null);
    }

    private static boolean hasText(View view, String text) {
        // A TextView matches only while shown, so hidden text in the layout does not count.
        if (view instanceof TextView) return view.isShown() && text.equals(((TextView) view).getText().toString());
        // Searches children depth first; a view that is neither a TextView nor a ViewGroup gives
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
