// Stand-in for the host's type: lets anonymous callers reach a REST method.
package com.atlassian.plugins.rest.common.security;

public @interface AnonymousAllowed {
}
