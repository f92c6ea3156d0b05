// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin;

import java.util.Enumeration;

public interface RequestTrace {

    String getHeader(String name);

    void setHeader(String name, String value);

    Enumeration getHeaderNames();
}
