/*
 * Sends a JSON string as the request body and turns the answer into an instance of the given class
 * with Gson. The caller supplies the method, the headers and the listeners. Volley calls
 * getHeaders, getBodyContentType and getBody when it sends, parseNetworkResponse on its worker,
 * and deliverResponse with the parsed object.
 */
package com.telrirex.news.common.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends a JSON body and parses the JSON answer with Gson.
 */
public class GsonPostRequest<T> extends Request<T> {

    /**
     * Declares the body as UTF-8 JSON, matching the encoding used in getBody.
     */
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;
    private final String mJsonBody;

    public GsonPostRequest(Context ctx, int method, String url, Class<T> clazz, Map<String, String> headers,
                           Response.Listener<T> listener, Response.ErrorListener errorListener, String jsonBody) {
        // The method is passed through, so the same class also serves methods other than POST.
        super(method, url, errorListener);
        mClazz = clazz;
        mHeaders = headers;
        mListener = listener;
        mJsonBody = jsonBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default set.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body means the request is sent with no body.
            return mJsonBody == null ? null : mJsonBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the answer's Content-Type header, with UTF-8 when it names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Both an unknown charset and malformed JSON reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
