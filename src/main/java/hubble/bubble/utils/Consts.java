/*
 * Holds shared constant strings and ints. IS_MULTY_CHOICE and TASTE_IDS name intent extras read by
 * TastesFilterActivity, and NOT_LOGINED and LOGIN_SKIPED are negative sentinel values.
 */
package hubble.bubble.utils;

public class Consts {

    public static final String PLACE = "place";
    public static final String TASTE_IDS = "tasteIds";
    public static final String IS_SIGN_UP = "isSignUp";
    public static final String IS_SKIPPED = "isSkipped";
    public static final String IS_MULTY_CHOICE = "is_m_choice";
    public static final int NOT_LOGINED = -1;
    public static final int LOGIN_SKIPED = -2;
    public static final String DB_NAME = "hubble_bubble_";
}
