/*
 * Loads one category for a place and type and drives the view from the result. onCreate stores the
 * model, view and activity. requestCategory checks connectivity, runs the model's stream off the
 * main thread and delivers its item on the main thread, showing either the children or an error.
 * The subscription is tracked so onDestroy can cancel it and drop the view.
 */
package hubble.bubble.place_details.categories;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.Category;
import hubble.bubble.utils.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CategoriesPresenterImpl implements CategoriesContract.Presenter {
    private CategoriesContract.View view;
    private CategoriesContract.Model model;
    private Activity context;
    /**
     * Holds the in-flight request and is created once per presenter; after onDestroy unsubscribes
     * it, RxJava 1 unsubscribes anything added later at once, so this presenter cannot load again.
     */
    private CompositeSubscription compositeSubscription;

    public CategoriesPresenterImpl() {
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onCreate(CategoriesContract.Model model, CategoriesContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.context = activity;
    }

    @Override
    public void requestCategory(int placeId, int type) {
        // Without a connection the request is never started and no progress is shown.
        if (!Utils.isInternetAvailable(context)) {
            view.showInternetError();
        } else {
            Observable<Category> categoryObservable = model.getCategory(context, placeId, type);
//            Drop any previous request before starting a new one
            compositeSubscription.clear();
            // subscribeOn puts the network work on a new thread, observeOn brings each result back
            // to the main thread for the view calls, and the cancel work runs on the io scheduler.
            compositeSubscription.add(categoryObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(Schedulers.io())
                    .doOnRequest((value) -> {
                        // Progress is shown when the subscriber requests items, which happens as
                        // the subscription starts.
                        view.showProgress();
                    })
                    .subscribe((category) -> {
                        // view is null once onDestroy has run; this guards a result already queued
                        // on the main thread.
                        if (view == null) return;

                        // A null category, or one with a null or empty child list, counts as no
                        // data: a category with 0 children shows the no-items message instead of
                        // an empty pager.
                        if (category == null || category.getChilds() == null || category.getChilds().size() == 0) {
                            String error = context.getString(R.string.error_no_any_item);
                            view.showError(error, R.drawable.ic_placeholder_error);
                        } else {
                            view.showCategory(category.getChilds());
                            view.hideProgress();
                        }
                    }, (throwable -> {
                        throwable.printStackTrace();
                        if (view == null) return;

                        // The handler turns the throwable into the message text shown in the
                        // placeholder.
                        String error = new DefaultErrorHandler(context).getErrorMessage(throwable);
                        view.showError(error, R.drawable.ic_placeholder_error);
                    })));
        }
    }

    @Override
    public void onDestroy() {
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        // With the view and model nulled, callbacks that are still pending return early at their
        // null checks.
        this.view = null;
        this.model = null;
    }
}
