// Stand-in for the Facebook SDK's GraphRequest: the /me request answers on the main looper from
// the signed-in user (see FacebookSdk) with the asked "fields" it knows (id, name, first_name,
// last_name, email; id and name when none are asked), or with null when the token is not the
// signed-in user's.
package com.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No network call is made, unlike the Facebook SDK, which queries the Graph API.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns void here, where the Facebook SDK returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The GraphResponse is always empty, unlike the Facebook SDK's, which carries any
                // request error.
                mCallback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null || current == null || !current.getUserId().equals(mAccessToken.getUserId())) {
            return null;
        }
        SharedPreferences user = FacebookSdk.getUserStore();
        String name = user.getString("name", "");
        int space = name.indexOf(' ');
        String fields = mParameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", current.getUserId());
                        break;
                    case "name":
                        me.put("name", name);
                        break;
                    case "first_name":
                        me.put("first_name", space < 0 ? name : name.substring(0, space));
                        break;
                    case "last_name":
                        me.put("last_name", space < 0 ? "" : name.substring(space + 1));
                        break;
                    case "email":
                        me.put("email", user.getString("email", ""));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
