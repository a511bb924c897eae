/*
 * Posted after a successful sign-in; the getters read the session id and member straight from the
 * wrapped SignInResponse.
 */
package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

public class SignedInEvent {
    private final SignInResponse response;

    public SignedInEvent(SignInResponse response) {
        this.response = response;
    }

    public String getSessionId() {
        return response.sessionId;
    }

    public SignInResponse.Member getMember() {
        return response.member;
    }
}
