package com.dradalor.lutronhome.InAppBilling;

/**
 * Stand-in billing result: success or failure.
 */
public class IabResult {
    /**
     * Holds only a success flag, with no response code or message.
     */
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
