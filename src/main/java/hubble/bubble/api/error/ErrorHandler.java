/*
 * A contract for turning any Throwable into a message string.
 */
package hubble.bubble.api.error;

public interface ErrorHandler {

    String getErrorMessage(Throwable e);
}
