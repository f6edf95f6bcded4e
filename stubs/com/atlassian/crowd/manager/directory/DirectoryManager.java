// Stand-in for the host's type: the host's directories and the users it holds in them.
package com.atlassian.crowd.manager.directory;

import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.exception.DirectoryNotFoundException;
import com.atlassian.crowd.model.user.User;

import java.util.List;

public interface DirectoryManager {
    List<Directory> findAllDirectories();

    User updateUserFromRemoteDirectory(User user) throws DirectoryNotFoundException;

    void addUserToGroup(long directoryId, String username, String groupName);
}
