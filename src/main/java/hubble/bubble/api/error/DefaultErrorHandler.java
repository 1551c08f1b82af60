/*
 * Maps a failure from an API call to a message the user can read. A socket timeout gives the
 * timeout string. An HTTP error gives the "alert" text from the server's JSON error body. Anything
 * else gives the generic internal-error string.
 */
package hubble.bubble.api.error;

import android.content.Context;
import android.util.Log;

import hubble.bubble.R;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public class DefaultErrorHandler implements ErrorHandler {

    private Context context;

    public DefaultErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getErrorMessage(Throwable throwable) {
        final String tag = "DefaultErrorHandler";
        String errorMessage;

        if (throwable instanceof SocketTimeoutException) {
            errorMessage = context.getString(R.string.error_socket_timeout);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            try {
                final String errorString = httpException.response().errorBody().string();
                final JSONObject jsonObject = new JSONObject(errorString);
                // "message" and "code" are only logged. The returned text comes from "alert", and
                // falls back to the internal-error string when that key is missing.
                final String message = jsonObject.optString("message", "error");
                final int code = jsonObject.optInt("code", -1);
                errorMessage = jsonObject.optString("alert", context.getString(R.string.error_internal_error));
                Log.e(tag, message + " Code : " + code);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = context.getString(R.string.error_internal_error);
            }
        } else {
            errorMessage = context.getString(R.string.error_internal_error);
        }
        return errorMessage;
    }
}
