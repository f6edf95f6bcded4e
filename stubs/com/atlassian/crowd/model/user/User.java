// Stand-in for the host's type: a user of a directory.
package com.atlassian.crowd.model.user;

public interface User {
    String getName();

    long getDirectoryId();
}
