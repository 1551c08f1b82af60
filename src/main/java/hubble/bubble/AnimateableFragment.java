/*
 * Declares enter and exit animation hooks that a fragment can implement.
 */
package hubble.bubble;

public interface AnimateableFragment {

    void startEnterAnimation();

    void startExitAnimation();

}
