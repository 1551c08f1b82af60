/*
 * Contract for opening and closing a navigation drawer; implementers do the work.
 */
package hubble.bubble;

public interface NavigationInterface {
    void openNavigationDrawer();
    void closeNavigationDrawer();

}
