package com.lanleno.salati.classes;

import org.json.JSONObject;

/**
 * Outcome of JSONParser.makeHttpRequest: success 1 with the parsed JSON body, 0 otherwise.
 */
public class RequeteReponse {
    private int success;
    private JSONObject json;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
