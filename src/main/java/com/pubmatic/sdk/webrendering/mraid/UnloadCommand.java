/*
 * Handles the MRAID unload command by calling the controller's unload and always returning no
 * error; it runs synchronously, since isAsync returns false.
 */
package com.pubmatic.sdk.webrendering.mraid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsupport.sdk.common.AdError;

import org.json.JSONObject;

/**
 * {@link MraidCommand} implementation for unload event on mraid.
 */
class UnloadCommand implements MraidCommand {
    @Nullable
    @Override
    public AdError execute(@NonNull JSONObject params,
                                 @NonNull MraidController mraidController,
                                 boolean isTwoPartExpand) {
        // Neither params nor isTwoPartExpand is read.
        mraidController.unload();

        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return "unload";
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
