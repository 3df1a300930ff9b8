/*
 * Request body for a node subscription: the registration id and the list of node names to post.
 */
package com.telrirex.news.gcm.dto;

import java.util.List;

public class SubscriptionRequest {

    public String regId;
    public List<String> nodes;
}
