/*
 * Books tables in MainActivity under Robolectric through the steps a user takes: from the map
 * list, a place's details or its contacts. It then follows the order to the wait screen, the
 * result screen and, where a deposit is asked, the LiqPay checkout. The step helpers fill the form
 * through its date, time and guest dialogs and wait for each screen with await(). await() also
 * hands intents for the order socket's service to one service instance kept in socketService,
 * which leave() closes after each test. TestLiqPay replaces LiqPay's checkout: it records the form
 * it gets and, when a test scripts an answer, reports that status to the server.
 */
package hubble.bubble.order_table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tavendo.autobahn.WebSocketConnection;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.chat.ChatAction;
import hubble.bubble.chat.order_table.ChatServiceRX;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.OrderTable;
import hubble.bubble.models.Place;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.order_table.timer_fragment.OrderTimerFragment;
import hubble.bubble.place_details.PlaceDetailsFragment;
import hubble.bubble.place_details.contacts.ContactsFragment;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.SettingsSwitch;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ua.privatbank.paylibliqpay.LiqPay;
import ua.privatbank.paylibliqpay.LiqPayCallBack;

/**
 * Table booking from a place's Book button against the replacement server: the form, the wait
 * screen on the order socket and the LiqPay step. Places of the data file: 1 (city 1) takes no
 * deposit, 2 (city 1) asks one, 7 (city 3) has one table for two. Each test books another day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ua.privatbank.paylibliqpay", shadows = OrderTableTest.TestLiqPay.class)
public class OrderTableTest extends ServerTest {

    /**
     * The result text expected when an order ends confirmed.
     */
    private static final String CONFIRMED = "Order successfully verified";

    /**
     * Kept so a test can pause, stop, restart and resume the activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Created on the first ChatServiceRX intent and reused for later ones, so every command
     * reaches the same socket.
     */
    private ChatServiceRX socketService;
    /**
     * When false, await() drops ChatServiceRX intents, so no socket opens and no order status
     * arrives.
     */
    private boolean socketRuns = true;

    @Before
    public void unpaid() {
        // TestLiqPay keeps its state in static fields, so each test clears them first; a null
        // answer makes checkout run LiqPay's own flow.
        TestLiqPay.data = null;
        TestLiqPay.answer = null;
    }

    /** Leaves the screens, so a wait screen stops, and lets its socket close. */
    @After
    public void leave() {
        // A test that never opened the activity has nothing to leave.
        if (activity == null) return;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (socketService == null) return;
        // The connection and its webSocket field are read by reflection; a null webSocket counts
        // as closed.
        WebSocketConnection connection = ReflectionHelpers.getField(socketService, "mConnection");
        BooleanSupplier closed = () -> ReflectionHelpers.getField(connection, "webSocket") == null;
        // The service drops a close asked for while the socket is still opening: ask again.
        await(() -> closed.getAsBoolean() || connection.isConnected());
        // The CLOSE action goes straight to the service, and the wait after it times out after 10
        // s if the socket stays open.
        socketService.onStartCommand(new Intent().putExtra(ChatServiceRX.ACTION, ChatAction.CLOSE), 0, 1);
        await(closed);
    }

    @Test
    public void formFromTheMapListIsPrefilledAndBuildsTheOrder() {
        // City 1 holds places 1 and 2.
        openMap("0501230001", 1);
        OrderTableFragment form = bookFromMap(1);
        // Name and phone come prefilled from the signed-in profile.
        assertEquals("Anna", text(form, R.id.fragment_order_table_til_name));
        assertEquals(Utils.convertPhoneForUser("0501230001"), text(form, R.id.fragment_order_table_til_phone));

        Calendar day = dayAhead(1);
        pickDate(form, day);
        pickTime(form, 20, 30);
        pickGuests(form, 3);
        edit(form, R.id.fragment_order_table_til_comment).setText("By the window");
        SettingsSwitch playStation = (SettingsSwitch) form.getView().findViewById(R.id.fragment_order_table_ss_playstation);
        // The switch is toggled with a touch down and up at (1, 1), and the wait lets the new
        // state arrive.
        touch(playStation, MotionEvent.ACTION_DOWN);
        touch(playStation, MotionEvent.ACTION_UP);
        waitFor(playStation::isSwitchSelected);
        // book() returns the wait screen, whose arguments carry the parcelled order.
        OrderTable order = book(form).getArguments().getParcelable("order");

        assertEquals(1, order.getPlaceId());
        assertEquals("Anna", order.getName());
        assertEquals(Utils.convertPhoneForUser("0501230001"), order.getPhone());
        assertEquals(3, order.getGuests());
        assertEquals("By the window", order.getComment());
        assertTrue(order.isNeedPlayStation());
        // The order date is in Unix seconds. The day is set to 20:30:00, and integer division by
        // 1000 drops the milliseconds the Calendar still holds.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 20, 30, 0);
        assertEquals(day.getTimeInMillis() / 1000, order.getDate());
    }

    @Test
    public void waitScreenFromPlaceDetailsCountsDownAndShowsTheConfirmation() {
        openMap("0501230002", 1);
        OrderTableFragment form = bookFromDetails(1);
        fill(form, dayAhead(2), 2);
        TextView countdown = (TextView) book(form).getView().findViewById(R.id.fragment_timer_tv_timer);
        // The countdown must have started; assertResult then gives the confirmation up to 10 s to
        // appear.
        await(() -> countdown.getText().toString().startsWith("01:"));

        assertResult(CONFIRMED, false);
    }

    @Test
    public void paymentFromContactsRunsLiqPayWithTheServersFormAndEndsUnpaid() throws Exception {
        openMap("0501230003", 1);
        // Place 2 asks a deposit, so booking goes on to LiqPay.
        OrderTableFragment form = bookFromContacts(2);
        fill(form, dayAhead(3), 2);
        book(form);

        // With no answer scripted, LiqPay's own checkout runs, and the order ends as a canceled
        // payment that offers Try again.
        assertResult(activity.getString(R.string.error_payment_canceled), true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(OrderTimerFragment.class.getName()));
        // The signature passed to checkout must equal sign() of the recorded data, made with the
        // data file's private key.
        assertEquals(sign(TestLiqPay.data), TestLiqPay.signature);
        // The deposit in the form is 200.
        assertEquals(200, TestLiqPay.params(TestLiqPay.data).get("amount").getAsInt());
    }

    @Test
    public void timeIsCheckedAgainstTheDaysHoursAndTheTwoHourRule() {
        openMap("0501230004", 1);
        OrderTableFragment form = bookFromMap(1);
        // Place 1 opens at 12:00 on Fridays and at 11:00 on Sundays, and closes at 23:00 or 23:30.
        pickDate(form, nextDay(Calendar.FRIDAY));
        // On a Friday, 11:30 is before the 12:00 opening.
        pickTime(form, 11, 30);
        assertRejected(form, R.string.error_order_time_early);
        // On a Friday, 23:00 is rejected as too late.
        pickTime(form, 23, 0);
        assertRejected(form, R.string.error_order_time_late);
        pickDate(form, nextDay(Calendar.SUNDAY));
        // On a Sunday, 11:30 is after the 11:00 opening and stays in the field.
        pickTime(form, 11, 30);
        assertEquals("11:30", text(form, R.id.fragment_order_table_til_time));

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 1);
        pickDate(form, Calendar.getInstance());
        // One hour from now, today, breaks the rule that an order lies at least two hours ahead.
        pickTime(form, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        assertRejected(form, R.string.error_order_after_two_hour);
        // Midnight of today is already past, and the same rule rejects it.
        pickTime(form, 0, 0);
        assertRejected(form, R.string.error_order_after_two_hour);
    }

    @Test
    public void cancelSendsTheCancelFrameAndClosesTheFormThenTheTableIsTakenAndNoneIsLeft() {
        // City 3 holds place 7, with its one table for two.
        openMap("0501230005", 3);
        Calendar day = dayAhead(4);
        OrderTableFragment form = bookFromMap(7);
        fill(form, day, 2);
        OrderTimerFragment timer = book(form);
        // Cancel is pressed only once the server's answer has given the wait screen an order id,
        // so the cancel frame names the order.
        await(() -> keptOrderId(timer) > 0);
        timer.getView().findViewById(R.id.fragment_order_timer_re_cancel_order).performClick();
        // Canceling closes the form as well, leaving the map on top.
        await(() -> top() instanceof MapFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(OrderTableFragment.class.getName()));

        // Had the cancel been lost, the staff would have given the one table to the first order.
        form = bookFromMap(7);
        fill(form, day, 2);
        book(form);
        // With the first order canceled, the one table goes to this order.
        assertResult(CONFIRMED, false);
        // OK on the result screen goes back to the form, and its Back button closes it.
        top().getView().findViewById(R.id.fragment_no_table_re_ok).performClick();
        screen(OrderTableFragment.class).getView().findViewById(R.id.fragment_order_table_imb_back).performClick();

        form = bookFromMap(7);
        fill(form, day, 2);
        book(form);
        // The day's only table is now taken, so this order gets the no-table error without Try
        // again.
        assertResult(activity.getString(R.string.error_no_table), false);
    }

    @Test
    public void paidDepositEndsConfirmed() {
        // The scripted answer makes TestLiqPay report a paid deposit to the server and then answer
        // the app.
        TestLiqPay.answer = "success";
        openMap("0501230006", 1);
        OrderTableFragment form = bookFromMap(2);
        fill(form, dayAhead(5), 2);
        book(form);

        assertResult(CONFIRMED, false);
    }

    @Test
    public void failedPaymentReportedByLiqPayShowsThePaymentError() {
        // A failure is reported to the server only; the app hears of it through the status frame.
        TestLiqPay.answer = "failure";
        openMap("0501230007", 1);
        OrderTableFragment form = bookFromMap(2);
        fill(form, dayAhead(6), 2);
        book(form);

        assertResult(activity.getString(R.string.error_payment_error), true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(OrderTimerFragment.class.getName()));
    }

    @Test
    public void noAnswerWithinTwoMinutesShowsTheTimeout() {
        openMap("0501230008", 1);
        OrderTableFragment form = bookFromMap(1);
        fill(form, dayAhead(7), 2);
        // The order socket's service does not run here, so no order is sent and no status comes.
        socketRuns = false;
        book(form);
        // The wait is raised to 150 s, above the two-minute limit.
        await(() -> top() instanceof OrderErrorFragment, 150000);

        assertResult(activity.getString(R.string.error_order_timeout_error), true);
    }

    @Test
    public void countdownIsTheSameInAHalfHourZoneAndTimesOutOnceTheAppIsBack() {
        openMap("0501230009", 1);
        OrderTableFragment form = bookFromMap(1);
        fill(form, dayAhead(8), 2);
        socketRuns = false;
        TimeZone zone = TimeZone.getDefault();
        // A zone whose offset includes a half hour must not shift the countdown.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TextView countdown;
        try {
            countdown = (TextView) book(form).getView().findViewById(R.id.fragment_timer_tv_timer);
            await(() -> countdown.getText().length() > 0);
            assertTrue(countdown.getText().toString().startsWith("01:"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // The countdown ends with the app in the background.
        main.pause().saveInstanceState(new Bundle()).stop();
        // Waits up to 150 s for the countdown's final text.
        await(() -> countdown.getText().toString().equals("00:00:100"), 150000);
        // Bringing the activity back must then show the timeout result.
        main.restart().start().resume().postResume();
        assertResult(activity.getString(R.string.error_order_timeout_error), true);
    }

    // ---- steps, as the user takes them

    /** Signs in a user of this city and opens the map with the city's places. */
    private void openMap(String phone, int cityId) {
        // Location and phone-state permissions are granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        User user = signedInUser(phone);
        user.setCityId(cityId);
        // The city is saved on the profile before MainActivity is built, so the map lists that
        // city's places.
        ProfileWrapper.saveMyProfile(user);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        waitFor(() -> true);
        openDrawerItem(activity, Navigation.MAP);
    }

    private View placeRow(int placeId) {
        String name = null;
        // The place's name is taken by id from the data file; the list is then searched by that
        // name.
        for (JsonElement place : data().getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("id").getAsInt() == placeId) name = place.getAsJsonObject().get("name").getAsString();
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_list_places);
        // At least two items are needed, since the search starts at position 1 and never compares
        // position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            // Scrolling makes the RecyclerView bind the row, so its holder can be found.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) row.findViewById(R.id.item_map_place_tv_name)).getText().toString().equals(name)) return row;
        }
        // Reached when no row matches, including an id absent from the data, which leaves name
        // null.
        throw new AssertionError("place " + placeId + " is not in the map list");
    }

    private OrderTableFragment bookFromMap(int placeId) {
        placeRow(placeId).findViewById(R.id.item_map_place_imb_booking).performClick();
        return screen(OrderTableFragment.class);
    }

    private PlaceDetailsFragment openDetails(int placeId) {
        View row = placeRow(placeId);
        // The click is made only after the place is stored in Realm.
        waitFor(() -> Realm.getDefaultInstance().where(Place.class).equalTo("id", placeId).findFirst() != null);
        row.performClick();
        return screen(PlaceDetailsFragment.class);
    }

    private OrderTableFragment bookFromDetails(int placeId) {
        openDetails(placeId).getView().findViewById(R.id.fragment_place_details_re_book_table).performClick();
        return screen(OrderTableFragment.class);
    }

    private OrderTableFragment bookFromContacts(int placeId) {
        openDetails(placeId).getView().findViewById(R.id.fragment_place_details_ll_contacts).performClick();
        screen(ContactsFragment.class).getView().findViewById(R.id.re_map_place_book_table).performClick();
        // This Book button answers when its ripple ends.
        waitFor(() -> top() instanceof OrderTableFragment);
        return (OrderTableFragment) top();
    }

    private void fill(OrderTableFragment form, Calendar day, int guests) {
        pickDate(form, day);
        // Every filled form books 20:00.
        pickTime(form, 20, 0);
        pickGuests(form, guests);
    }

    private void pickDate(OrderTableFragment form, Calendar day) {
        form.getView().findViewById(R.id.fragment_order_table_v_date).performClick();
        waitFor(() -> form.getFragmentManager().findFragmentByTag("date") != null);
        // The date dialog is a fragment tagged "date", so it is found through the form's fragment
        // manager.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("date")).getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, and the wait ends once the dialog fragment is
        // removed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> form.getFragmentManager().findFragmentByTag("date") == null);
    }

    private void pickTime(OrderTableFragment form, int hour, int minute) {
        form.getView().findViewById(R.id.fragment_order_table_v_time).performClick();
        // The time dialog is not found by tag; ShadowDialog returns the last dialog shown.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private void pickGuests(OrderTableFragment form, int guests) {
        form.getView().findViewById(R.id.fragment_order_table_v_guests).performClick();
        // Same NumberPickerDialog and class-name tag as on the hookah screens.
        String tag = NumberPickerDialog.class.getName();
        waitFor(() -> form.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) form.getFragmentManager().findFragmentByTag(tag);
        ((NumberPicker) dialog.getDialog().findViewById(R.id.dialog_number_picker_np)).setValue(guests);
        dialog.getDialog().findViewById(R.id.dialog_number_picker_tv_ok).performClick();
        waitFor(() -> true);
    }

    private OrderTimerFragment book(OrderTableFragment form) {
        // The form's booking button carries this id.
        form.getView().findViewById(R.id.fragment_order_timer_re_cancel_order).performClick();
        return screen(OrderTimerFragment.class);
    }

    // ---- checks and helpers

    private void assertResult(String message, boolean tryAgain) {
        // Also waits up to 10 s for the result screen.
        View result = screen(OrderErrorFragment.class).getView();
        assertEquals(message, ((TextView) result.findViewById(R.id.fragment_no_table_tv_error)).getText().toString());
        // tryAgain states whether the result screen shows Try again.
        assertEquals(tryAgain, result.findViewById(R.id.fragment_no_table_re_try_again).getVisibility() == View.VISIBLE);
    }

    private static void assertRejected(OrderTableFragment form, int error) {
        // The error note is found by its class-name tag inside the form's root.
        TextView note = (TextView) form.getView().findViewById(R.id.fragment_order_table_rl_root)
                .findViewWithTag(ErrorNotification.class.getName());
        assertEquals(form.getString(error), note.getText().toString());
        // A rejected time leaves the time field empty.
        assertEquals("", text(form, R.id.fragment_order_table_til_time));
    }

    private static EditText edit(Fragment form, int id) {
        return ((TextInputLayout) form.getView().findViewById(id)).getEditText();
    }

    private static String text(Fragment form, int id) {
        return edit(form, id).getText().toString();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool after dispatch.
        event.recycle();
        waitFor(() -> true);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T screen(Class<T> type) {
        // Waits up to 10 s for a fragment of that type on top, then casts it.
        await(() -> type.isInstance(top()));
        return (T) top();
    }

    private void await(BooleanSupplier condition) {
        await(condition, 10000);
    }

    /**
     * Waits for the condition, running the intents sent to the order socket's service and the
     * main looper's due tasks a few at a time. The wait screen's pulsing circles restart without
     * end, so while it is up the main looper never runs empty: waitFor's idle() (and a service
     * controller's create()) would not return until the screen goes.
     */
    private void await(BooleanSupplier condition, long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Intent intent;
            // Every started-service intent is taken off the queue. Those for other services are
            // dropped, and so are all of them while socketRuns is false.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (socketRuns && intent.getComponent().getClassName().equals(ChatServiceRX.class.getName())) {
                    if (socketService == null) {
                        // Built by Robolectric but created with a direct onCreate call, avoiding
                        // the controller's create().
                        socketService = Robolectric.buildService(ChatServiceRX.class).get();
                        socketService.onCreate();
                    }
                    // Each intent reaches the same instance, so a command finds the socket an
                    // earlier one opened.
                    socketService.onStartCommand(intent, 0, 1);
                }
            }
            // Checked after delivering intents and before running more tasks.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // At most 20 tasks per round, so the endless animation cannot keep the loop from
            // checking the condition and the timeout.
            for (int i = 0; i < 20 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            try {
                // Sleeping lets real time pass for the socket's thread and for tasks due later.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The order id the wait screen keeps from api/order-table's answer, for its cancel frame. */
    private static int keptOrderId(OrderTimerFragment timer) {
        // Reads the presenter's orderTable field by reflection.
        OrderTable order = ReflectionHelpers.getField(ReflectionHelpers.getField(timer, "presenter"), "orderTable");
        return order.getOrderId();
    }

    private static Calendar dayAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static Calendar nextDay(int dayOfWeek) {
        // Starts from tomorrow, so today is never returned even on that weekday; the result is one
        // to seven days ahead.
        Calendar day = dayAhead(1);
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** LiqPay's signature of a form: Base64 SHA-1 of private key + form + private key. */
    static String sign(String form) throws Exception {
        // The private key comes from the data file's liqpay object.
        String key = data().getAsJsonObject("liqpay").get("privateKey").getAsString();
        return Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + form + key).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Test-only LiqPay: records the form the app passes to checkout. With no answer set it runs
     * the stand-in (unpaid). With one, it plays LiqPay taking or failing the deposit: LiqPay's
     * server reports the status to the server_url of the form, and on success the SDK answers the
     * app; on failure the payer is still on LiqPay's page when the server's status frame comes.
     */
    @Implements(LiqPay.class)
    public static class TestLiqPay {
        /**
         * Static so a test can set the answer before booking and read what checkout received.
         */
        static String data;
        static String signature;
        static String answer;

        static JsonObject params(String form) {
            // A form is Base64 of UTF-8 JSON, decoded here into an object.
            return JsonParser.parseString(new String(Base64.getDecoder().decode(form), StandardCharsets.UTF_8)).getAsJsonObject();
        }

        @Implementation
        protected static void checkout(Context context, String data, String signature, LiqPayCallBack callBack) throws Exception {
            TestLiqPay.data = data;
            TestLiqPay.signature = signature;
            if (answer == null) {
                Shadow.directlyOn(LiqPay.class, "checkout", ClassParameter.from(Context.class, context),
                        ClassParameter.from(String.class, data), ClassParameter.from(String.class, signature),
                        ClassParameter.from(LiqPayCallBack.class, callBack));
                return;
            }
            JsonObject params = params(data);
            // The form is copied with the scripted status added, then encoded and signed the same
            // way as LiqPay's own report.
            params.addProperty("status", answer);
            String form = Base64.getEncoder().encodeToString(params.toString().getBytes(StandardCharsets.UTF_8));
            // Posted as the fields data and signature to the form's server_url; any response code
            // other than 200 fails the test.
            Request report = new Request.Builder().url(params.get("server_url").getAsString())
                    .post(new FormBody.Builder().add("data", form).add("signature", sign(form)).build()).build();
            try (Response response = new OkHttpClient().newCall(report).execute()) {
                assertEquals(200, response.code());
            }
            if ("success".equals(answer)) {
                // Only on success does the app get an answer, posted to the main looper so that
                // await() delivers it.
                new Handler(Looper.getMainLooper()).post(() -> callBack.onResponseSuccess("{\"status\":\"success\"}"));
            }
        }
    }
}
