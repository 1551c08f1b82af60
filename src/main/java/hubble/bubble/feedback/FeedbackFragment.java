/*
 * Collects a name, email and message, validates them, and sends them to the server through
 * ApiHelper. A progress dialog is shown while the request runs, followed by either a success
 * dialog or an error bar. When a stored profile exists, the name and email are filled in from it.
 * The host must supply the navigation interface before the menu button is tapped. The pending
 * request is held in sendSubscription and cancelled in onDestroyView, and both result callbacks
 * check isAdded before touching views.
 */
package hubble.bubble.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.api.error.EditProfileErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.ValidateTextInputLayout;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment that implements feedback functionality
 */

public class FeedbackFragment extends Fragment {

    /**
     * Must be set by the host before the menu button is used, because the click handler calls it
     * directly.
     */
    private NavigationInterface navigationInterface;

    /**
     * Created in onViewCreated, shown when the request is subscribed, and hidden in both the
     * success and the error callback.
     */
    private ProcessProgressDialog progressDialog;

    private RelativeLayout rlRoot;

    private ValidateTextInputLayout tilName;

    private ValidateTextInputLayout tilEmail;

    private ValidateTextInputLayout tilMessage;

    /**
     * Holds the most recent send request so that onDestroyView can unsubscribe it.
     */
    private Subscription sendSubscription;

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        ImageButton imbMenu = view.findViewById(R.id.fragment_feedback_imb_menu);
        RippleEffectFrameLayout reSend =
                view.findViewById(R.id.fragment_feedback_re_send);

        rlRoot = view.findViewById(R.id.fragment_feedback_rl_root);
        tilName = view.findViewById(R.id.fragment_feedback_til_name);
        tilEmail = view.findViewById(R.id.fragment_feedback_til_email);
        tilMessage = view.findViewById(R.id.fragment_feedback_til_message);

        imbMenu.setOnClickListener(v -> navigationInterface.openNavigationDrawer());
        reSend.setOnClickListener(v -> sendFeedback());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The dialog needs the Activity, so it is created here, after the view exists.
        progressDialog = new ProcessProgressDialog(getActivity());

        // Only the name and email are prefilled. If no profile is stored, all fields start empty.
        User profile = ProfileWrapper.getMyProfile(getActivity());
        if (profile != null) {
            tilEmail.getEditText().setText(profile.getEmail());
            tilName.getEditText().setText(profile.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of any pending result after the views are gone. The field is null if
        // nothing was ever sent.
        if (sendSubscription != null) sendSubscription.unsubscribe();
    }

    /**
     * Send user feedback to server
     */
    private void sendFeedback() {
        // All three fields must pass validation. Otherwise the method does nothing more.
        boolean isValid = ValidateTextInputLayout.validateAll(tilName, tilEmail, tilMessage);
        if (isValid) {
            // Connectivity is checked before building the request. When offline, only the error
            // bar is shown and no call is made.
            if (!Utils.isInternetAvailable(getActivity())) {
                showError(getString(R.string.error_no_internet_connection));
                return;
            }

            Observable<ResponseBody> observable =
                    new ApiHelper(getActivity()).sendFeedback(Utils.getText(tilName),
                            Utils.getText(tilEmail),
                            Utils.getText(tilMessage));
            // The request runs on a new thread and results come back on the main thread, so the
            // callbacks may update views. doOnRequest shows the non-cancelable progress dialog
            // when the subscriber starts requesting, before any response arrives.
            sendSubscription = observable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(requestCount -> UIUtils.showProgressDialog(progressDialog, false))
                    .subscribe(
                            responseBody -> {
                                // The response can arrive after the fragment is detached. The
                                // check keeps getContext from being used when there is no host.
                                if (isAdded()) {
                                    UIUtils.hideProgressDialog(progressDialog);

                                    new AlertDialog.Builder(getContext())
                                            .setTitle(R.string.text_feedback)
                                            .setMessage(R.string.text_message_success)
                                            .setPositiveButton(android.R.string.ok,
                                                    (dialogInterface, which) ->
                                                            dialogInterface.cancel())
                                            .create()
                                            .show();

                                    // The fields are cleared only on success, so a failed send
                                    // keeps the user's text for another try.
                                    tilEmail.getEditText().setText("");
                                    tilName.getEditText().setText("");
                                    tilMessage.getEditText().setText("");
                                }
                            },
                            throwable -> {
                                // The same detach check applies on failure before the dialog is
                                // hidden and the error bar is shown.
                                if (isAdded()) {
                                    UIUtils.hideProgressDialog(progressDialog);

                                    // The throwable is turned into a user-facing message by
                                    // EditProfileErrorHandler before it is displayed.
                                    String error = new EditProfileErrorHandler(getActivity())
                                            .getErrorMessage(throwable);
                                    showError(error);
                                }
                            }
                    );
        }
    }

    /**
     * Display error bar with the given error message
     *
     * @param error String error message
     */
    private void showError(String error) {
        // The notification is attached to the root layout, which is bound in onCreateView.
        new ErrorNotification(getActivity(),
                rlRoot,
                error)
                .show();
    }
}
