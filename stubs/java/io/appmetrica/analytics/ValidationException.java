// Stand-in for AppMetrica's ValidationException (io.appmetrica.analytics; not served): a rejected key or event.
package io.appmetrica.analytics;

public class ValidationException extends RuntimeException {
    public ValidationException(String message) { super(message); }
}
