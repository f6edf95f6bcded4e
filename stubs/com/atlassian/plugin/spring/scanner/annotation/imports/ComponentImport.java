// Stand-in for the host's type: marks a component imported from the host.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}
