// Stand-in for the host's type: loads the implementation of a directory.
package com.atlassian.crowd.directory.loader;

import com.atlassian.crowd.directory.RemoteDirectory;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.exception.DirectoryInstantiationException;

public interface DirectoryInstanceLoader {
    RemoteDirectory getDirectory(Directory directory) throws DirectoryInstantiationException;
}
