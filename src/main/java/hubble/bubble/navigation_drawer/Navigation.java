/*
 * Lists the destinations a navigation drawer can switch between.
 */
package hubble.bubble.navigation_drawer;

public enum Navigation {


    MAP,

    CHAT,

    SALE,

    DISCOUNT,

    HISTORY,

    SHOP,


    ORDER_HOOKAH,

    SETTINGS,

    FEEDBACK

}
