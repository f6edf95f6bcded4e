// Stand-in for the host's type: a user directory configured in the host.
package com.atlassian.crowd.embedded.api;

import java.util.Map;

public interface Directory {
    Long getId();

    String getName();

    DirectoryType getType();

    Map<String, String> getAttributes();
}
