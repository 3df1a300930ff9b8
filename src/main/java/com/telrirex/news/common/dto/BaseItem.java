/*
 * Common read-only view of a feed item's type, id, timestamp, title, image URL and image count.
 */
package com.telrirex.news.common.dto;

public abstract class BaseItem {
    public abstract int getNewsType();
    public abstract long getNewsId();
    public abstract long getNewsTimeStamp();
    public abstract String getNewsTitle();
    public abstract String getImageUrl();
    public abstract int getNumberOfImage();
}
