/*
 * Drives the sign-up, sign-in, SMS-code and logout screens end to end under Robolectric against
 * the test server from ServerTest, and checks what lands in Prefs, the stored profile and the
 * Realm. Each test starts logged out through openSign, moves the UI with tap and type, and waits
 * with await. await advances the main looper clock and also sleeps in real time, so delayed UI
 * steps and server replies can both finish. Several helpers read the next started activity from a
 * shadow, and each read consumes that intent, so the order of those calls matters.
 */
package hubble.bubble.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.image_picker.GalleryActivity;
import hubble.bubble.login.fragments.SignInFragment;
import hubble.bubble.login.fragments.SignUpFragment;
import hubble.bubble.login.fragments.SmsCheckFragment;
import hubble.bubble.models.User;
import hubble.bubble.promotion.PromotionFragment;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.utils.Consts;
import hubble.bubble.utils.Prefs;
import hubble.bubble.widgets.ErrorNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignFlowTest extends ServerTest {

    @Test
    public void signUpFromStartStoresTheProfileAndOpensSale() throws Exception {
        // Opens the sign-up page (page 0) of SignActivity, reached from the start screen.
        SignActivity sign = openSign(true);
        View page = fragment(sign, SignUpFragment.class).getView();
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), "avatar bytes".getBytes(StandardCharsets.UTF_8));
        sign.findViewById(R.id.btn_take_picture).performClick();
        Intent pick = shadowOf(sign).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // Stands in for GalleryActivity returning a picked file: the result carries the temp
        // file's path under "imagePath", so the uploaded avatar should be exactly these bytes.
        shadowOf(sign).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", avatar.getPath()));

        type(page, R.id.til_name, "Olena");
        type(page, R.id.til_last_name, "Bondar");
        // Month is zero-based in the date picker, so 0 picks January.
        pickBirthDate(sign, 1990, 0, 1);
        // Position 1 is the second row of the cities dialog, which the assertion on getCityId
        // below expects to be city 2.
        pickCity(sign, page, 1);
        type(page, R.id.til_phone, "0507770001");
        type(page, R.id.til_email, "olena@example.com");
        tap(page.findViewById(R.id.re_sign_up));
        // The SMS page is shown only after the server accepts the sign-up form.
        SmsCheckFragment sms = awaitSmsPage(sign);

        // The phone is typed without the country prefix but stored with "38" in front, so the
        // server's last code is looked up as 380507770001.
        enterCode(sms, server.lastSmsCode("380507770001"));
        tap(sms.getView().findViewById(R.id.re_confirm));
        MainActivity main = awaitMain(sign);

        User me = ProfileWrapper.getMyProfile(main);
        assertEquals(me.getId(), Prefs.getMyId(main));
        assertEquals(me.getAuthKey(), Prefs.getAuthKey(main));
        assertEquals("Olena", me.getName());
        assertEquals("380507770001", me.getPhone());
        assertEquals("olena@example.com", me.getEmail());
        assertEquals(2, me.getCityId());
        // The birth date is kept as Unix seconds at UTC midnight: 1990-01-01 is 7305 days after
        // 1970-01-01 (20 years, 5 of them leap), and 7305 × 86400 = 631152000.
        assertEquals(631152000, me.getBirthDate());
        // Fetches the stored avatar URL and compares its bytes with the file handed back from the
        // gallery.
        assertArrayEquals("avatar bytes".getBytes(StandardCharsets.UTF_8), download(me.getAvaPath()));
        assertEquals(PromotionFragment.class, main.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fl_fragment_container).getClass());
    }

    @Test
    public void signInFromStartTakesTheCodeFromTheSmsAndOpensSale() {
        User known = registered("0507770002");
        SignActivity sign = openSign(false);
        // The account exists on the server but the app is logged out, so only sign in can proceed.
        SmsCheckFragment sms = requestCode(sign, "0507770002");

        // No code is typed: the SMS broadcast is expected to fill the boxes by itself.
        receiveSms("Your code: " + server.lastSmsCode(known.getPhone()));
        tap(sms.getView().findViewById(R.id.re_confirm));
        MainActivity main = awaitMain(sign);

        User me = ProfileWrapper.getMyProfile(main);
        assertEquals(known.getId(), Prefs.getMyId(main));
        assertEquals("380507770002", me.getPhone());
        assertEquals(me.getAuthKey(), Prefs.getAuthKey(main));
        // A fresh sign-in must yield a new auth key, not the one issued at registration.
        assertNotEquals(known.getAuthKey(), me.getAuthKey());
    }

    @Test
    public void logoutFromTheDrawerForgetsTheProfileAndPushToken() {
        User me = signedInUser("0507770003");
        MainActivity main = startMain();
        // Waits until the app has stored a push token, so there is a token for logout to forget.
        await(() -> !Prefs.getFCMToken(main).isEmpty());
        String pushToken = FirebaseInstanceId.getInstance().getToken();

        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.activity_main_rv_navigation);
        // The logout row is the last adapter position of the drawer list.
        int footer = drawer.getAdapter().getItemCount() - 1;
        drawer.scrollToPosition(footer);
        // The row view exists only once the RecyclerView has bound that position after scrolling.
        await(() -> drawer.findViewHolderForAdapterPosition(footer) != null);
        drawer.findViewHolderForAdapterPosition(footer).itemView.performClick();
        // The server drops the token first; only then is the device's instance id deleted.
        await(() -> !pushToken.equals(FirebaseInstanceId.getInstance().getToken()));

        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, Prefs.getMyId(main));
        assertEquals("", Prefs.getFCMToken(main));
        assertNull(realmUser(me.getId()));
        // A new MainActivity must again redirect to the start screen, which shows the logout
        // persisted.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsPageRejectsAShortOrWrongCode() {
        User known = registered("0507770004");
        SignActivity sign = openSign(false);
        SmsCheckFragment sms = requestCode(sign, "0507770004");

        // Five digits leave the sixth box empty, so the app rejects the code locally with its own
        // string resource.
        enterCode(sms, "12345");
        tap(sms.getView().findViewById(R.id.re_confirm));
        assertEquals(sign.getString(R.string.error_enter_sms_code), shownError(sign));

        String code = server.lastSmsCode(known.getPhone());
        // Picks a six-digit value that is sure to differ from the real code, so the server, not
        // the length check, rejects it.
        enterCode(sms, code.equals("000000") ? "111111" : "000000");
        tap(sms.getView().findViewById(R.id.re_confirm));
        await(() -> "The code is wrong. Check the SMS and try again.".equals(shownError(sign)));
        // No activity was started and no user id was stored after the failed check.
        assertNull(shadowOf(sign).getNextStartedActivity());
        assertEquals(-1, Prefs.getMyId(sign));
    }

    @Test
    public void signInWithAnUnknownPhoneShowsTheServerAlert() {
        SignActivity sign = openSign(false);
        ((EditText) signInPage(sign).findViewById(R.id.et_phone)).setText("0507770999");
        tap(signInPage(sign).findViewById(R.id.re_get_code));

        // The message comes from the server, so it is awaited rather than checked right away.
        await(() -> "No account with this phone number. Please sign up.".equals(shownError(sign)));
        assertNull(fragment(sign, SmsCheckFragment.class));
    }

    @Test
    public void leavingTheSignScreenDropsItsPendingRequest() {
        registered("0507770006");
        // Clears the auth key only; registered has already marked the user as logged out.
        Prefs.setAuthKey(RuntimeEnvironment.getApplication(), "");
        ActivityController<SignActivity> screen = Robolectric.buildActivity(SignActivity.class).setup();
        SignActivity sign = screen.get();
        await(() -> sign.mViewPager.getCurrentItem() == 1);
        ((EditText) signInPage(sign).findViewById(R.id.et_phone)).setText("0507770006");
        tap(signInPage(sign).findViewById(R.id.re_get_code));
        // Tears the screen down while the code request may still be in flight.
        screen.pause().stop().destroy();

        long end = System.currentTimeMillis() + 1500;
        // Lets 1.5 s of real time pass, advancing the looper meanwhile, so a late reply would have
        // had time to switch pages.
        await(() -> System.currentTimeMillis() > end);
        assertNull(fragment(sign, SmsCheckFragment.class));
    }

    @Test
    public void signUpShowsInvalidFieldsAndATakenPhone() {
        registered("0507770005");
        SignActivity sign = openSign(true);
        View page = fragment(sign, SignUpFragment.class).getView();

        tap(page.findViewById(R.id.re_sign_up));
        // An empty form fails on the name field first.
        assertEquals(sign.getString(R.string.sign_error_invalid_name), field(page, R.id.til_name).getError());

        type(page, R.id.til_name, "Ivan");
        type(page, R.id.til_last_name, "Melnyk");
        pickBirthDate(sign, 1991, 4, 20);
        pickCity(sign, page, 0);
        type(page, R.id.til_phone, "0507770005");
        // An address without "@" passes the other checks and fails on email.
        type(page, R.id.til_email, "ivan.example.com");
        tap(page.findViewById(R.id.re_sign_up));
        assertEquals(sign.getString(R.string.sign_error_invalid_email), field(page, R.id.til_email).getError());

        type(page, R.id.til_email, "ivan@example.com");
        tap(page.findViewById(R.id.re_sign_up));
        // With valid fields the form reaches the server, which refuses the phone taken by
        // registered above.
        await(() -> "This phone number is already registered.".equals(shownError(sign)));
        assertEquals(-1, Prefs.getMyId(sign));
    }

    @Test
    public void aSwipeFromAnEmptyPartOfThePageTurnsIt() {
        SignActivity sign = openSign(false);
        int[] at = new int[2];
        sign.mViewPager.getLocationInWindow(at);
        // Swipes along a row 10 px above the pager's bottom edge, where the page content is
        // expected to leave empty space.
        float y = at[1] + sign.mViewPager.getHeight() - 10;
        // Each of the 10 steps moves right by 8% of the width, so the finger goes from 8% to 88%
        // across the pager.
        float step = sign.mViewPager.getWidth() * 0.08f;
        for (int i = 0; i <= 10; i++) {
            // Eleven events: DOWN at i = 0, UP at i = 10, MOVE between them, 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, i * 10, action, at[0] + step * (1 + i), y, 0);
            // Dispatched through the decor view so the pager gets the events the way real touches
            // arrive.
            sign.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // A rightward swipe from the sign-in page (1) must bring back the sign-up page (0).
        assertEquals(0, sign.mViewPager.getCurrentItem());
    }

    // ---- helpers

    /** Starts the app logged out, and from the start screen taps sign up or sign in. */
    private static SignActivity openSign(boolean signUp) {
        Prefs.setMyId(RuntimeEnvironment.getApplication(), Consts.NOT_LOGINED);
        Prefs.setAuthKey(RuntimeEnvironment.getApplication(), "");
        // A logged-out MainActivity starts StartActivity, and its intent is used to build the
        // start screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tap(start.findViewById(signUp ? R.id.re_sign_up : R.id.re_sign_in));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, next).setup().get();
        // Page 0 is sign up and page 1 is sign in.
        await(() -> sign.mViewPager.getCurrentItem() == (signUp ? 0 : 1));
        return sign;
    }

    /**
     * Creates an account through signedInUser, then marks the app logged out so the account can be
     * signed into again.
     */
    private static User registered(String phone) {
        User user = signedInUser(phone);
        Prefs.setMyId(RuntimeEnvironment.getApplication(), Consts.NOT_LOGINED);
        return user;
    }

    private static View signInPage(SignActivity sign) {
        return fragment(sign, SignInFragment.class).getView();
    }

    private static SmsCheckFragment requestCode(SignActivity sign, String phone) {
        ((EditText) signInPage(sign).findViewById(R.id.et_phone)).setText(phone);
        tap(signInPage(sign).findViewById(R.id.re_get_code));
        return awaitSmsPage(sign);
    }

    /**
     * The SMS page counts as ready only when its fragment exists, has a view and the pager shows
     * page 1.
     */
    private static SmsCheckFragment awaitSmsPage(SignActivity sign) {
        await(() -> fragment(sign, SmsCheckFragment.class) != null
                && fragment(sign, SmsCheckFragment.class).getView() != null
                && sign.mViewPager.getCurrentItem() == 1);
        return fragment(sign, SmsCheckFragment.class);
    }

    private static MainActivity awaitMain(SignActivity sign) {
        // A one-slot array lets the lambda keep the intent it read, since getNextStartedActivity
        // consumes it.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(sign).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // A condition that is already true skips the loop, so this only runs the main-looper tasks
        // already due.
        await(() -> true);
        assertFalse(main.isFinishing());
        return main;
    }

    /**
     * Returns the first fragment of the given type in the activity's support manager, or null when
     * none is attached.
     */
    private static <T extends Fragment> T fragment(SignActivity sign, Class<T> type) {
        for (Fragment fragment : sign.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static EditText field(View page, int layoutId) {
        return ((TextInputLayout) page.findViewById(layoutId)).getEditText();
    }

    private static void type(View page, int layoutId, String text) {
        field(page, layoutId).setText(text);
    }

    /**
     * Puts one character in each of the six boxes; boxes past the end of a shorter code are
     * cleared.
     */
    private static void enterCode(SmsCheckFragment sms, String code) {
        int[] ids = {R.id.et_num_one, R.id.et_num_two, R.id.et_num_three, R.id.et_num_four, R.id.et_num_five, R.id.et_num_six};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) sms.getView().findViewById(ids[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    private static void pickBirthDate(SignActivity sign, int year, int month, int day) {
        fragment(sign, SignUpFragment.class).getView().findViewById(R.id.et_birth).performClick();
        // The date picker is a platform (non-support) fragment, so it is looked up in
        // getFragmentManager by its tag.
        await(() -> sign.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) sign.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        // What the dialog's OK button does.
        picker.notifyOnDateListener();
        // Dismisses the dialog by hand, since its OK button is not clicked.
        picker.dismiss();
        await(() -> true);
    }

    private static void pickCity(SignActivity sign, View page, int position) {
        page.findViewById(R.id.et_address).performClick();
        // The cities dialog is a support fragment tagged "cities".
        await(() -> sign.getSupportFragmentManager().findFragmentByTag("cities") != null);
        PromotionCitiesDialog dialog = (PromotionCitiesDialog) sign.getSupportFragmentManager().findFragmentByTag("cities");
        RecyclerView rows = (RecyclerView) dialog.getDialog().findViewById(R.id.dialog_promotion_city_rv_cities);
        await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.getDialog().findViewById(R.id.dialog_promotion_city_tv_ok).performClick();
        await(() -> true);
    }

    /** Delivers an incoming text message as the system does (one GSM deliver PDU, UCS-2 text). */
    private static void receiveSms(String text) {
        // The text goes in as UTF-16BE, two bytes per character: with a six-digit code, "Your
        // code: " plus the code is 17 characters, so 34 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A fixed 16-byte header whose last byte is the body length in bytes.
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x71, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) body.length}, 0, 16);
        pdu.write(body, 0, body.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast carries an array holding one PDU under "pdus".
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        await(() -> true);
    }

    /**
     * Returns the text of the error banner, found by the tag set to ErrorNotification's class
     * name, or null when no banner is shown.
     */
    private static String shownError(SignActivity sign) {
        View error = sign.findViewById(R.id.sign_root).findViewWithTag(ErrorNotification.class.getName());
        return error == null ? null : ((TextView) error).getText().toString();
    }

    private static User realmUser(long id) {
        // Returns null once the user row has been deleted from the default Realm.
        return io.realm.Realm.getDefaultInstance().where(User.class).equalTo("id", id).findFirst();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** A tap: the ripple runs its 300 ms before the listener fires. */
    private static void tap(View view) {
        view.performClick();
        // Moves the main looper 400 ms, past the 300 ms ripple, so the click listener has run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Like waitFor, but also moves the main looper's clock, as the screens post delayed steps
     * (page swap after 200 ms, profile saved after 300 ms).
     */
    private static void await(BooleanSupplier condition) {
        // The 10 s limit is measured on the real clock, not the looper's.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper clock 50 ms and sleeps 20 ms of real time, so posted
            // delays come due while background work gets time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the condition holds, runs whatever is already due so that follow-up UI updates are
        // applied.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
