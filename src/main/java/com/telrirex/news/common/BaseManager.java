/*
 * Base type whose cleanUp hook does nothing unless a subclass overrides it.
 */
package com.telrirex.news.common;

public class BaseManager {

    public void cleanUp() {
    }
}
