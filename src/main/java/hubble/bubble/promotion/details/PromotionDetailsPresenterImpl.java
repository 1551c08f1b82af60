/*
 * Runs the model's user request off the main thread and reports the outcome to the view. On
 * success it hides the progress and the subscribe button; on failure it hides the progress and
 * shows a message from DefaultErrorHandler. onCreate must come before subscribeToNews, which reads
 * model without a check, and onDestroy ends the request and drops the view.
 */
package hubble.bubble.promotion.details;

import android.app.Activity;

import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.User;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PromotionDetailsPresenterImpl implements PromotionDetailsContract.Presenter
{
    private PromotionDetailsContract.Model  model;
    private PromotionDetailsContract.View   view;
    private Activity                         activity;
    private CompositeSubscription           compositeSubscription;

    public PromotionDetailsPresenterImpl()
    {
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onCreate(PromotionDetailsContract.Model model, PromotionDetailsContract.View view, Activity activity)
    {
        this.model    = model;
        this.view     = view;
        this.activity = activity;
    }

    @Override
    public void subscribeToNews()
    {
        Observable<User> userObservable = model.getUserObservable(activity);

        Subscription userSubscription = userObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user ->
                        {
                            // The view is nulled in onDestroy, so this check keeps a late result
                            // from touching a destroyed screen.
                            if (view != null)
                            {
                                view.hideProgress();
                                view.hideSubscribeButton();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            if(view != null)
                            {
                                String errorString = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                                view.hideProgress();
                                view.showError(errorString);
                            }
                        });

        // Clearing first unsubscribes any earlier request, so repeated calls keep only the latest
        // one alive.
        compositeSubscription.clear();
        compositeSubscription.add(userSubscription);
    }

    @Override
    public void onDestroy()
    {
        // After this the composite stays unsubscribed for good, and it unsubscribes at once
        // anything later added to it.
        compositeSubscription.unsubscribe();
        view  = null;
        model = null;
    }
}
