/*
 * Saves profile notification settings. The model builds a user request from the three flags, the
 * request runs on a new thread, and the user it returns is saved on the main thread. onCreate must
 * run before editProfile, because it supplies the model and activity that editProfile uses.
 */
package hubble.bubble;

import android.app.Activity;

import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainPresenterImpl implements MainContract.Presenter {

    private MainContract.Model model;
    private MainContract.View view;
    private Activity activity;

    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(Activity activity, MainContract.Model model, MainContract.View view) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }



    @Override
    public void editProfile(Integer notification, Integer chatNotification, Integer emailNotification) {
        Observable<User> userObservable = model.getUserObservable(activity, notification, chatNotification, emailNotification);

        Subscription subscription = userObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( user -> {
                    ProfileWrapper.saveMyProfile(user);
                }, throwable ->{
                    throwable.printStackTrace();
                });

        // clear() unsubscribes the earlier edit, so only the result of the newest request is
        // saved.
        compositeSubscription.clear();
        compositeSubscription.add(subscription);

    }




    @Override
    public void onDestroy() {
        // Cancels a pending edit so its user is never saved. Any subscription added to this
        // composite afterwards is unsubscribed at once.
        compositeSubscription.unsubscribe();
        this.view = null;
        this.model = null;
    }

}
