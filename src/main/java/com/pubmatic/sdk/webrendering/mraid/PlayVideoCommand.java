/*
 * Handles the MRAID playVideo command by reading a url from the nested params object and handing
 * it, with the two-part-expand flag, to the controller; it reports itself as asynchronous.
 */
package com.pubmatic.sdk.webrendering.mraid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsupport.sdk.common.AdError;

import org.json.JSONObject;

/**
 * {@link MraidCommand} implementation for play video event on mraid.
 */
class PlayVideoCommand implements MraidCommand {

    @Nullable
    @Override
    public AdError execute(@NonNull JSONObject params,
                                 @NonNull MraidController mraidController,
                                 boolean isTwoPartExpand) {
        // The command arguments are read from a nested "params" object; if that is missing or not
        // an object, error 1009 is returned and the controller is not called.
        JSONObject commandParams = params.optJSONObject("params");
        if (commandParams == null) {
            return new AdError(1009, "Invalid MRAID command for playVideo event");
        }

        // The null fallback lets an absent url fall through to error 1009 instead of reaching the
        // controller.
        String videoUrl = commandParams.optString("url", null);
        if (videoUrl != null) {
            mraidController.playVideo(videoUrl, isTwoPartExpand);
            return null;
        }

        return new AdError(1009, "Invalid MRAID Url for playVideo event");
    }

    @NonNull
    @Override
    public String getName() {
        return "playVideo";
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
