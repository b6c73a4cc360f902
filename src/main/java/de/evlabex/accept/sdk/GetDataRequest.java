/*
 * Fetches stored custom values for a list of keys with an authenticated GET and returns those
 * present as a map.
 */
package de.evlabex.accept.sdk;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class GetDataRequest extends CustomRequest<HashMap<String, String>> {

    private String[] keys;

    GetDataRequest(String[] keys) {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        addGETParam(RequestParam.AUTH_TOKEN);
        for (String key : keys) {
            // Each key is sent as a repeated keys[] parameter, e.g. keys a and b become
            // keys[]=a&keys[]=b.
            addGETParam("keys[]", key);
        }
        this.keys = keys;
    }

    @Override
    protected HashMap<String, String> parseResponse(String response) throws JSONException, ParseException {
        JSONObject json = new JSONObject(response);
        HashMap<String, String> ret = new HashMap<>();
        // Keys missing from the JSON or mapped to null are left out, so the map may hold fewer
        // entries than were requested.
        for (String key : keys) {
            if (json.has(key) && !json.isNull(key)) {
                String value = json.getString(key);
                if (value != null) {
                    ret.put(key, value);
                }
            }
        }
        return ret;
    }

    @Override
    protected String getURI() {
        return "app_custom_datas.json";
    }

    protected void preExecuteRequest() {

    }

}
