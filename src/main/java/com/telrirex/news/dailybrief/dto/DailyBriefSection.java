package com.telrirex.news.dailybrief.dto;

/**
 * Element type of DailyBriefConnectionManager's sections. Nothing fills or reads a section; the
 * brief's sections come from the navigation item's children.
 */
public class DailyBriefSection {
}
