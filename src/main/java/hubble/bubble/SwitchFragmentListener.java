/*
 * Callback for showing another fragment: switchInnerFragment takes a name and a back-stack flag,
 * and addFragment takes a tag.
 */
package hubble.bubble;

import android.support.v4.app.Fragment;

public interface SwitchFragmentListener {
    void switchInnerFragment(Fragment fragment, String name, boolean addToBackStack);
    void addFragment(Fragment fragment, String tag);
}
