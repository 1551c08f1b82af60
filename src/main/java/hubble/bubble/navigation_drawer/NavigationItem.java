/*
 * Holds one drawer row: the id reported on click, a title, an icon resource and an optional
 * counter. NavigationDrawerAdapter reads the id, title and icon. The three-argument constructor
 * leaves the counter null.
 */
package hubble.bubble.navigation_drawer;

public class NavigationItem {

    private int navigationId;

    private String title;

    /**
     * A drawable resource shown as the start compound drawable of the row's switch; 0 shows no
     * icon.
     */
    private int icon;

    /**
     * Boxed so that null can mean that no counter was given.
     */
    private Integer counter;

    public NavigationItem(int navigationId, String title, int icon, Integer counter) {
        this.navigationId = navigationId;
        this.title = title;
        this.icon = icon;
        this.counter = counter;
    }

    public NavigationItem(int navigationId, String title, int icon) {
        this.navigationId = navigationId;
        this.title = title;
        this.icon = icon;
        counter = null;
    }

    public int getNavigationId() {
        return navigationId;
    }

    public void setNavigationId(int navigationId) {
        this.navigationId = navigationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
