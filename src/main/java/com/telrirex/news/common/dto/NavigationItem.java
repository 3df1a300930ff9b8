/*
 * Gson model of one navigation menu entry; the children list nests further entries, so the menu
 * can form a tree.
 */
package com.telrirex.news.common.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NavigationItem {

    @SerializedName("sectionId")
    public int sectionId;

    @SerializedName("layout_id")
    public int layoutId;

    @SerializedName("title")
    public String title;

    @SerializedName("title_nav")
    public String titleNav;

    @SerializedName("imageUrl")
    public String imageUrl;

    public String sectionPageURL;

    public int selectedIndex;

    public boolean mIsSectionBegining;

    public List<NavigationItem> children;

}
