/*
 * Builds a message for profile-edit failures. Timeouts and non-HTTP errors are treated as in
 * DefaultErrorHandler. HTTP errors other than 422 are passed to DefaultErrorHandler. A 422 reads a
 * validation message from the error body.
 */
package hubble.bubble.api.error;

import android.content.Context;

import hubble.bubble.R;

import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public class EditProfileErrorHandler implements ErrorHandler {

    private Context context;

    public EditProfileErrorHandler(Context context) {
        this.context = context;
    }


    @Override
    public String getErrorMessage(Throwable throwable) {
        String errorMessage;

        if (throwable instanceof SocketTimeoutException) {
            errorMessage = context.getString(R.string.error_socket_timeout);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException.code() != 422) {
                errorMessage = new DefaultErrorHandler(context).getErrorMessage(throwable);
            } else {
                try {
                    final String errorString = httpException.response().errorBody().string();
                    final JSONObject jsonObject = new JSONObject(errorString);
                    // For a 422 the body must be an object that maps a key to an array of strings.
                    // For example, {"username":["taken"]} gives "taken". Only the first key from
                    // the iterator and its first message are used. An empty object makes next()
                    // throw, and the catch then returns the generic message.
                    final Iterator<String> keys = jsonObject.keys();
                    final String key = keys.next();
                    final JSONArray messages = jsonObject.getJSONArray(key);
                    errorMessage = (String) messages.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = context.getString(R.string.error_internal_error);
                }
            }
        } else {
            errorMessage = context.getString(R.string.error_internal_error);
        }
        return errorMessage;
    }

}
