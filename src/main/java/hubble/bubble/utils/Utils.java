package hubble.bubble.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import hubble.bubble.widgets.ValidateTextInputLayout;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {

    /**
     * Country code shown before the national number, e.g. "+38 050 123-45-67".
     */
    public static final String PHONE_PREFIX = "+38 ";

    /**
     * Phone as the server keeps it: digits only, country code first, e.g. "380501234567".
     * Accepts the shown form or a bare national number ("0501234567"); empty input gives "".
     */
    public static String getConvertedPhone(String phone) {
        String national = getNationalDigits(phone);
        return national.isEmpty() ? "" : "38" + national;
    }

    /**
     * Phone as the user sees it: "+38 0XX XXX-XX-XX", e.g. "380501234567" gives
     * "+38 050 123-45-67". A partial number gets only the separators it has reached, e.g.
     * "+38 050 1". Null or no digits gives "".
     */
    public static String convertPhoneForUser(String phone) {
        String national = getNationalDigits(phone);
        if (national.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder(PHONE_PREFIX);
        for (int i = 0; i < national.length(); i++) {
            if (i == 3)
                builder.append(' ');
            else if (i == 6 || i == 8)
                builder.append('-');
            builder.append(national.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The national part (starting with 0, at most 10 digits). The leading "38" is the shown
     * prefix; a "380" left after it is a country code the user typed or pasted.
     */
    private static String getNationalDigits(String phone) {
        if (phone == null)
            return "";
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("38"))
            digits = digits.substring(2);
        if (digits.startsWith("380"))
            digits = digits.substring(2);
        return digits.length() > 10 ? digits.substring(0, 10) : digits;
    }

    /**
     * Groups the digits by four, e.g. "1234567812345678" gives "1234-5678-1234-5678".
     */
    public static String convertCardNumberForUser(String cardNumber) {
        if (cardNumber == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            if (i > 0 && i % 4 == 0)
                builder.append('-');
            builder.append(cardNumber.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * An id built from the build properties of the device, the same on every call.
     */
    public static String getDeviceId() {
        String source = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getText(ValidateTextInputLayout layout) {
        return layout.getEditText().getText().toString().trim();
    }

    /**
     * Null when the field is empty.
     */
    public static String getNullableText(ValidateTextInputLayout layout) {
        String text = getText(layout);
        return text.isEmpty() ? null : text;
    }

    /**
     * True when all are granted. Otherwise asks for them and returns false; the answer comes to
     * the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean getPermission(Activity activity, int requestCode, String[] permissions) {
        if (isGranted(activity, permissions))
            return true;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * As getPermission, but the answer comes to the fragment's onRequestPermissionsResult.
     */
    public static boolean getPermissionInFragment(Activity activity, Fragment fragment, int requestCode, String[] permissions) {
        if (isGranted(activity, permissions))
            return true;
        fragment.requestPermissions(permissions, requestCode);
        return false;
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
