/* Stand-in for the Facebook SDK's GraphRequest: newMeRequest(...).executeAsync() answers, on the main looper,
   {"id","email","token_for_business"} from the login answer the AccessToken came from (a key the answer
   lacked is left out; a "fields" parameter limits the keys, "id" always comes). A null token answers null. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final JSONObject me = token == null ? null : answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject answer() {
        String fields = parameters.getString("fields");
        List<String> asked = fields == null ? null : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", token.getUserId());
            if (token.email != null && (asked == null || asked.contains("email"))) {
                me.put("email", token.email);
            }
            if (token.tokenForBusiness != null && (asked == null || asked.contains("token_for_business"))) {
                me.put("token_for_business", token.tokenForBusiness);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
