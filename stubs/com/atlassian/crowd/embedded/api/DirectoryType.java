// Stand-in for the host's type: the kinds of user directory.
package com.atlassian.crowd.embedded.api;

public enum DirectoryType {
    INTERNAL, CONNECTOR, DELEGATING
}
