package com.ixlato.lib.component.otto;

/**
 * Fired when any API endpoint experiences a problem
 */
public class DhApiServiceFailureEvent{

    public static final int FAILURE_RESPONSE_NULL = 190342,
            FAILURE_SERIALIZATION_ERROR = 190343,
            FAILURE_SERVER = 190344;

    private Exception exception;
    private int failureResult;

    /**
     * Leaves failureResult at 0, which matches none of the FAILURE_ constants.
     */
    public DhApiServiceFailureEvent(Exception exception) {
        this.exception = exception;
    }

    /**
     * Leaves exception null, so getException() can return null for code-only failures.
     */
    public DhApiServiceFailureEvent(int failureResult) {
        this.failureResult = failureResult;
    }

    public DhApiServiceFailureEvent(Exception exception, int failureResult) {
        this.exception = exception;
        this.failureResult = failureResult;
    }


    /**
     * Failure exception
     * @return Exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Failure result:
     * Either FAILURE_RESPONSE_NULL, FAILURE_SERIALIZATION_ERROR, or FAILURE_SERVER
     * @return int (one of failure integers)
     */
    public int getFailureResult() {
        return failureResult;
    }
}
