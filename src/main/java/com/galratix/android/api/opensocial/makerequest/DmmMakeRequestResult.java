/*
 * Parses the text of a DmmMakeRequest reply into a status code and body. The constructor skips any
 * text before the first brace and unwraps the value under the root's first key. It then copies
 * that object's rc and body into the CallbackResponse returned by getCallbackResponse.
 */
package com.galratix.android.api.opensocial.makerequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmMakeRequestResult {

    public static class CallbackResponse {

        private int mCode;
        private Object mBody;

        public int getCode() {
            return mCode;
        }

        public Object getBody() {
            return mBody;
        }

        public boolean isSuccess() {
            // Integer division keeps the hundreds digit: 204 gives 2 and succeeds, 302 gives 3.
            return mCode / 100 == 2;
        }

    }

    private CallbackResponse mCallbackResponse = new CallbackResponse();

    DmmMakeRequestResult(String result) throws JSONException {

        int indexOfObject = result.indexOf('{');
        String jsonString = result.substring(indexOfObject);

        JSONObject root = new JSONObject(jsonString);

        JSONObject innerObject = root;
        Iterator<String> iter = root.keys();
        // For {"u":{"rc":200,"body":"ok"}} the inner object is {"rc":200,"body":"ok"}; an empty
        // root is used as is.
        if(iter.hasNext()) {
            innerObject = root.getJSONObject(iter.next());
        }

        Map<String, Object> map = new HashMap<>();

        iter = innerObject.keys();
        while(iter.hasNext()){
            String key = iter.next();
            boolean hasValue = innerObject.has(key);
            if(hasValue) {
                Object object = innerObject.get(key);
                map.put(key, object);
            }
        }

        mCallbackResponse.mBody = map.get("body");
        mCallbackResponse.mCode = (Integer) map.get("rc");

    }

    public CallbackResponse getCallbackResponse() {
        return mCallbackResponse;
    }
}
