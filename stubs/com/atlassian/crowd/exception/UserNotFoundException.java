// Stand-in for the host's type.
package com.atlassian.crowd.exception;

public class UserNotFoundException extends Exception {
    public UserNotFoundException(String userName) {
        super(userName);
    }
}
