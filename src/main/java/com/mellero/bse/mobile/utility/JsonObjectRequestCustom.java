/*
 * Volley request that may send a JSON object as its body but parses the reply as a JSON array. The
 * shorter constructor picks POST when a body is given and GET when it is null. Parsing decodes the
 * raw bytes with the charset named in the response headers and then builds the array. A decoding
 * or JSON error is logged and returned as a ParseError, which Volley hands to the error listener.
 */
package com.mellero.bse.mobile.utility;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mellero.bse.mobile.App;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequestCustom extends JsonRequest<JSONArray> {

    public JsonObjectRequestCustom(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)
    {
        // A null object becomes a null body string rather than the text "null".
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    public JsonObjectRequestCustom(String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener,
                                   Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener,errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response are attached so Volley can cache the parsed array.
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e(App.TAG, "Error(JsonObjectRequestCustom):" + Utilities.printErrorStack(e));
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.e(App.TAG, "Error(JsonObjectRequestCustom):" + Utilities.printErrorStack(je));
            return Response.error(new ParseError(je));
        }
    }
}
