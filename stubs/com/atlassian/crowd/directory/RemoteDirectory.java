// Stand-in for the host's type: a directory's users as its implementation sees them.
package com.atlassian.crowd.directory;

import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.crowd.model.user.User;

public interface RemoteDirectory {
    User findUserByName(String name) throws UserNotFoundException, OperationFailedException;

    RemoteDirectory getAuthoritativeDirectory();

    String getDescriptiveName();
}
