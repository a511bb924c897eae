/*
 * Shape of the "data" object in a sign-in reply: a session id plus a member that wraps the
 * profile.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

public class SignInResponse {
    public String sessionId;
    public Member member;

    public static class Member {
        public Profile profile;
    }
}
