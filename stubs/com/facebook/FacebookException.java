// Stand-in for the Facebook SDK, which is not on this machine: a failed sign-in or share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
