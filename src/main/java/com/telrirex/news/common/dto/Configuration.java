/*
 * Gson model of the configuration response, holding the endpoint settings, the customizable
 * section list and the app menu as groups of navigation items.
 */
package com.telrirex.news.common.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.home.dto.SectionCustomizationItem;

import java.util.List;

public class Configuration {

    @SerializedName("customAPI")
    public CustomApi customAPI;

    @SerializedName("customizableSectionList")
    public List<SectionCustomizationItem> newsSections;

    @SerializedName("appMenu")
    public List<Group> appMenus;

    public class Group {

        public List<NavigationItem> sections;
    }

}
