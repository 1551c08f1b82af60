package hubble.bubble.order_hookah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.models.OrderHookah;
import hubble.bubble.models.Taste;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahFragment;
import hubble.bubble.order_hookah.adding_hookah.hookahs_dialog.HookahsDialog;
import hubble.bubble.order_hookah.adding_hookah.taste_dialog.TasteSelectDialog;
import hubble.bubble.order_hookah.adding_hookah.type_dialog.TypeSelectDialog;
import hubble.bubble.order_hookah.adding_tobacco.AddingTobaccoFragment;
import hubble.bubble.order_table.NumberPickerDialog;
import hubble.bubble.utils.Prefs;
import hubble.bubble.widgets.SettingsSwitch;
import hubble.bubble.widgets.ValidateTextInputLayout;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class OrderHookahTest extends ServerTest {

    @Test
    public void orderHookahFromDrawerAddsEditsRemovesAndSends() throws Exception {
        signedInUser("0502220001");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.ORDER_HOOKAH);
        waitFor(() -> screen(activity) instanceof AddingHookahFragment);

        // An empty list opens the hookah editor at once; oven (50) and charcoal (20) prices load.
        AddingHookahFragment hookah = (AddingHookahFragment) screen(activity);
        View editor = hookah.getView();
        waitFor(() -> "50.0".equals(text(editor, R.id.fragment_adding_hookah_tv_oven_value)));
        pick(activity, editor, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, 0);      // Light
        pick(activity, editor, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 1);      // Desert Mist 320
        pick(activity, editor, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 1);     // Watermelon
        number(activity, editor, R.id.fragment_adding_hookah_v_amount_of_tobacco, 2);
        number(activity, editor, R.id.fragment_adding_hookah_v_charcoal, 3);
        assertEquals("700.0", text(editor, R.id.fragment_order_hookah_list_tv_price));
        SettingsSwitch oven = (SettingsSwitch) editor.findViewById(R.id.fragment_adding_hookah_ss_oven);
        oven.setSwitchSelected(true);
        waitFor(() -> "750.0".equals(text(editor, R.id.fragment_order_hookah_list_tv_price)));
        click(editor, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);

        // Extra tobacco: type, tobacco, taste and count, no extras.
        View list = screen(activity).getView();
        click(list, R.id.fragment_order_hookah_list_ll_add_service);
        View tobacco = screen(activity).getView();
        assertTrue(screen(activity) instanceof AddingTobaccoFragment);
        pick(activity, tobacco, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, 2);     // Strong
        pick(activity, tobacco, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 0);     // Black Cedar 400
        pick(activity, tobacco, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 0);    // Raspberry
        number(activity, tobacco, R.id.fragment_adding_hookah_v_amount_of_tobacco, 1);
        click(tobacco, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        assertEquals("1150.0", text(list, R.id.fragment_order_hookah_list_tv_price));
        assertEquals("Additional services #1", text(row(list, 1), R.id.item_order_hookah_tv_title));

        // Editing the hookah: its editor asks for types and tobaccos itself (the mended path).
        click(row(list, 0), R.id.item_order_hookah_cv_container);
        View edit = screen(activity).getView();
        assertEquals("Desert Mist", field(edit, R.id.fragment_order_hookah_til_tobacco));
        pick(activity, edit, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, 1);        // Medium
        assertEquals("", field(edit, R.id.fragment_order_hookah_til_tobacco));
        pick(activity, edit, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 1);        // Red Ember 360
        pick(activity, edit, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 0);       // Cherry
        assertEquals("830.0", text(edit, R.id.fragment_order_hookah_list_tv_price));
        click(edit, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        assertEquals("Red Ember", text(row(list, 0), R.id.item_order_hookah_tv_tobacco_value));
        assertEquals("1230.0", text(list, R.id.fragment_order_hookah_list_tv_price));

        // Editing the extra tobacco goes to its own editor, which can load tobaccos too.
        click(row(list, 1), R.id.item_order_hookah_cv_container);
        View editTobacco = screen(activity).getView();
        assertTrue(screen(activity) instanceof AddingTobaccoFragment);
        pick(activity, editTobacco, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 1); // Night Owl 420
        pick(activity, editTobacco, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 1);
        click(editTobacco, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        assertEquals("1250.0", text(list, R.id.fragment_order_hookah_list_tv_price));

        click(row(list, 1), R.id.item_order_hookah_imb_delete);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.fragment_order_hookah_list_rv_orders)).getAdapter().getItemCount());
        assertEquals("830.0", text(list, R.id.fragment_order_hookah_list_tv_price));

        click(list, R.id.fragment_order_hookah_list_re_order);
        String sent = activity.getString(R.string.order_hookah_text_order_created);
        waitFor(() -> hasText(list, sent));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, new ApiHelper(context).getProfile().toBlocking().first().getHookasCount());
    }

    @Test
    public void sendingNeedsAHookahAndShowsServerErrors() {
        signedInUser("0502220002");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.ORDER_HOOKAH);
        waitFor(() -> screen(activity) instanceof AddingHookahFragment);
        View editor = screen(activity).getView();
        // Checkout with nothing chosen keeps the editor open.
        click(editor, R.id.fragment_order_hookah_list_re_order);
        assertTrue(screen(activity) instanceof AddingHookahFragment);
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        View list = screen(activity).getView();

        // Extra tobacco alone is not an order.
        click(list, R.id.fragment_order_hookah_list_ll_add_service);
        View tobacco = screen(activity).getView();
        pick(activity, tobacco, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, 0);
        pick(activity, tobacco, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 0);
        pick(activity, tobacco, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 0);
        number(activity, tobacco, R.id.fragment_adding_hookah_v_amount_of_tobacco, 1);
        click(tobacco, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        click(list, R.id.fragment_order_hookah_list_re_order);
        assertTrue(hasText(list, activity.getString(R.string.error_select_hookah)));

        // A rejected request (the session has ended) shows the error and keeps the list.
        click(list, R.id.fragment_order_hookah_list_ll_add_hookah);
        View editor2 = screen(activity).getView();
        pick(activity, editor2, R.id.fragment_order_hookah_v_type, TypeSelectDialog.class, 0);
        pick(activity, editor2, R.id.fragment_order_hookah_v_tobacco, HookahsDialog.class, 0);
        pick(activity, editor2, R.id.fragment_order_hookah_v_date, TasteSelectDialog.class, 0);
        click(editor2, R.id.fragment_order_hookah_list_re_order);
        waitFor(() -> screen(activity) instanceof OrderHookahFragment);
        Prefs.setAuthKey(activity, "expired");
        click(list, R.id.fragment_order_hookah_list_re_order);
        String error = activity.getString(R.string.error_internal_error);
        waitFor(() -> hasText(list, error));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.fragment_order_hookah_list_rv_orders)).getAdapter().getItemCount());
    }

    @Test
    public void orderDataListsEachItemWithItsKindAndExtras() throws Exception {
        String[] sent = new String[1];
        float[] total = new float[1];
        OrderHookahContract.View view = new OrderHookahContract.View() {
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String error) { }
            public void showSuccessPlaceholder() { }
        };
        OrderHookahPresenterImpl presenter = new OrderHookahPresenterImpl();
        presenter.onCreate((context, price, data) -> {
            sent[0] = data;
            total[0] = price;
            return Observable.<ResponseBody>empty();
        }, view, Robolectric.buildActivity(android.app.Activity.class).get());

        OrderHookah hookah = item("Light", "Golden Leaf", 300, "Mint", false);
        hookah.setTobaccoCount(2);
        hookah.setCharcoalCount(3);
        hookah.setCharcoalPrice(20);
        hookah.setOvenPrice(50);
        hookah.setHasOven(true);
        OrderHookah extra = item("Strong", "Night Owl", 420, "Coffee", true);
        extra.setTobaccoCount(1);
        ArrayList<OrderHookah> order = new ArrayList<>();
        order.add(hookah);
        order.add(extra);
        presenter.sendOrder(order, 1130f);
        waitFor(() -> sent[0] != null);

        assertEquals(1130f, total[0], 0);
        JSONArray items = new JSONArray(sent[0]);
        assertEquals(2, items.length());
        JSONObject first = items.getJSONObject(0);
        assertEquals(1, first.getInt("order_type"));
        assertEquals("Light", first.getString("type"));
        assertEquals("Golden Leaf", first.getString("tobacco"));
        assertEquals("Mint", first.getString("taste"));
        assertEquals(2, first.getInt("tobacco_count"));
        assertEquals(710.0, first.getDouble("price"), 0);
        assertEquals(3, first.getInt("charcoal_count"));
        assertTrue(first.getBoolean("need_oven"));
        JSONObject second = items.getJSONObject(1);
        assertEquals(2, second.getInt("order_type"));
        assertEquals(420.0, second.getDouble("price"), 0);
        assertFalse(second.has("charcoal_count"));
        assertFalse(second.has("need_oven"));
    }

    @Test
    public void serverRejectsAnEmptyOrUnreadableOrder() {
        signedInUser("0502220003");
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        for (String data : new String[]{"", "[]", "not json"}) {
            try {
                api.sendOrderHookah(100f, data).toBlocking().first();
                throw new AssertionError("accepted " + data);
            } catch (HttpException e) {
                assertEquals(422, e.code());
            }
        }
    }

    private static OrderHookah item(String type, String tobacco, double price, String taste, boolean extra) {
        Gson gson = new Gson();
        OrderHookah item = new OrderHookah();
        item.setType(gson.fromJson("{name: '" + type + "'}", HookahType.class));
        item.setHookah(gson.fromJson("{name: '" + tobacco + "', price: " + price + "}", Hookah.class));
        item.setTaste(gson.fromJson("{name: '" + taste + "'}", Taste.class));
        item.setAdditionalService(extra);
        return item;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String field(View root, int id) {
        return ((ValidateTextInputLayout) root.findViewById(id)).getEditText().getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.fragment_order_hookah_list_rv_orders);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a field, waits for its list dialog, picks a row and taps OK. */
    private static void pick(MainActivity activity, View screen, int field, Class<?> dialogClass, int position) {
        click(screen, field);
        Dialog dialog = dialog(activity, dialogClass);
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.dialog_promotion_city_rv_cities);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.findViewById(R.id.dialog_promotion_city_tv_ok).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName()) == null);
    }

    private static void number(MainActivity activity, View screen, int field, int value) {
        click(screen, field);
        Dialog dialog = dialog(activity, NumberPickerDialog.class);
        ((NumberPicker) dialog.findViewById(R.id.dialog_number_picker_np)).setValue(value);
        dialog.findViewById(R.id.dialog_number_picker_tv_ok).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(NumberPickerDialog.class.getName()) == null);
    }

    private static Dialog dialog(MainActivity activity, Class<?> dialogClass) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName()) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName())).getDialog();
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
