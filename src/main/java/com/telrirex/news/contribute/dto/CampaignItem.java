/*
 * Gson target for a campaign detail response, with each field bound to the JSON key in its
 * annotation, which CampaignActivity uses to fill its screen and gate form entry.
 */
package com.telrirex.news.contribute.dto;

import com.google.gson.annotations.SerializedName;

public class CampaignItem {

        @SerializedName("formUrl")
        public String formUrl;

        @SerializedName("description")
        public String description;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("message")
        public String message;

        /**
         * Bound to the key exactly as spelled here, so renaming the key breaks deserialisation.
         */
        @SerializedName("canSumbit")
        public boolean canSumbit;

        @SerializedName("entries")
        public int entries;

        @SerializedName("timestamp")
        public long timeStamp;
}
