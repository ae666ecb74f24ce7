// Stand-in for the LoggingInterceptor library's Level (com.ihsanbal.logging; not served by the registry).
package com.ihsanbal.logging;

public enum Level {
    NONE, BASIC, HEADERS, BODY
}
