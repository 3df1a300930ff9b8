/*
 * One section row in the home customisation list, with its selection flags; clone returns a
 * shallow field-by-field copy through Object.clone.
 */
package com.telrirex.news.home.dto;

public class SectionCustomizationItem implements Cloneable{

    public String title;
    public int sectionID;
    public boolean isSelected = true;
    public boolean isOfflineCategorySelected = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
