/*
 * Pairs one notification node name with a checked flag.
 */
package com.telrirex.news.settings.dto;

public class NotificationNodes {

    public String allAvailableNodes;

    public boolean isChecked;

}
