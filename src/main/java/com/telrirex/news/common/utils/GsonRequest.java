/*
 * Turns a Volley answer into an instance of the given class with Gson, with optional headers, form
 * parameters and priority. parseNetworkResponse and parse handle a live answer. deliverError falls
 * back to the copy in the shared queue's cache when a GET gets no server answer. A usable cached
 * copy reaches the ordinary listener exactly as a live one would. The error listener is called
 * only when there is no readable copy.
 */
package com.telrirex.news.common.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose response body is parsed with Gson into the given class. When the network
 * fails, a response kept in the cache is delivered instead, so screens read offline from what
 * was cached earlier.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson mGson = new Gson();
    private final Context mContext;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    /**
     * Volley serves higher priorities first; callers can raise or lower it before the request is
     * queued.
     */
    private Priority mPriority = Priority.NORMAL;

    public GsonRequest(Context ctx, int method, Class<T> clazz, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(ctx, method, clazz, url, listener, errorListener, null, null);
    }

    public GsonRequest(Context ctx, int method, Class<T> clazz, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> headers, Map<String, String> params) {
        super(method, url, errorListener);
        // Only the application context is kept, and deliverError uses it to reach the shared
        // queue's cache.
        mContext = ctx.getApplicationContext();
        mClazz = clazz;
        mListener = listener;
        mHeaders = headers;
        mParams = params;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null parameters mean no form-encoded body is built from them.
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(parse(response.data, response.headers), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private T parse(byte[] data, Map<String, String> headers) throws UnsupportedEncodingException {
        // The charset comes from the headers, defaulting to UTF-8, so cached bytes and live bytes
        // decode the same way.
        return mGson.fromJson(new String(data, HttpHeaderParser.parseCharset(headers, "UTF-8")), mClazz);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The cache is used only for GET with no network response, that is, when the server never
        // answered; an HTTP error status carries a response and goes straight to the error
        // listener.
        Cache.Entry entry = getMethod() == Method.GET && error.networkResponse == null
                ? VolleyHelper.getInstance(mContext).mRequestQueue.getCache().get(getCacheKey()) : null;
        if (entry != null) {
            try {
                // The cached body is parsed with the headers stored with it and goes to the normal
                // listener, so the caller sees a success.
                deliverResponse(parse(entry.data, entry.responseHeaders));
                return;
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // An unreadable cached copy is only logged, and the original error is delivered
                // below.
                Utility.Log("GsonRequest", "cached response unreadable: " + e);
            }
        }
        super.deliverError(error);
    }
}
