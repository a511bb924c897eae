/*
 * Carries a failed sign-in's message and status. The status is either the server's API status code
 * or an HTTP status, and 0 when no response arrived.
 */
package com.bratarel.loginlib.event;

public class SignedInFailedEvent {
    private final String message;
    private final int status;

    public SignedInFailedEvent(String message, int status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
