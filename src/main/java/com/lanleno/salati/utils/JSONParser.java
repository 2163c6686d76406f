package com.lanleno.salati.utils;

import com.lanleno.salati.classes.RequeteReponse;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Sends an HTTP request and reads its JSON answer.
 */
public class JSONParser {

    /**
     * POST sends the params form-encoded in the body, GET adds them to the query. success is 1
     * with the parsed body when a JSON object came back, 0 otherwise.
     */
    public RequeteReponse makeHttpRequest(String url, String method, List<NameValuePair> params) {
        RequeteReponse reponse = new RequeteReponse();
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if (method.equals("GET") && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            in.close();
            reponse.setJson(new JSONObject(body));
            reponse.setSuccess(1);
        } catch (IOException | JSONException e) {
            reponse.setSuccess(0);
        }
        return reponse;
    }
}
