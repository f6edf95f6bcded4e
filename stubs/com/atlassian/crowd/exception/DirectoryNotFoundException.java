// Stand-in for the host's type.
package com.atlassian.crowd.exception;

public class DirectoryNotFoundException extends Exception {
}
