/*
 * Declares the start screen's operations, each taking the view or activity it acts on.
 */
package hubble.bubble.login.presenters;

import android.app.Activity;
import android.view.View;

public interface StartPresenter {

    void animateScreen(float slideOffset, View decorView);

    void startSignActivity(boolean signUp, Activity activity);

    void skipRegistration(Activity activity);
}
