/*
 * Declares a class with no fields or methods.
 */
package hubble.bubble.api.error;

public class ApiErrorHandlerFactory {
}
