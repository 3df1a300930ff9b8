/*
 * Sends a file as multipart/form-data over a blocking connection, with the signed-in user's
 * headers. The constructor opens the connection, so it must not run on the main thread. Calls go
 * in order: the constructor, then addFilePart once per file, then finish exactly once. Part
 * headers go through mWriter, and file bytes go straight to mOutputStream on the same connection,
 * which is why each step flushes. finish closes the body, requires status 200, parses the JSON
 * answer and always disconnects.
 */
package com.telrirex.news.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.telrirex.news.contribute.dto.FormUploadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking multipart/form-data upload over HttpURLConnection, sent with the signed-in user's
 * headers. Run it off the main thread.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    /**
     * The boundary is "===", the current time in milliseconds and "===" again; it separates the
     * parts and is repeated with "--" around it.
     */
    private final String mBoundary = "===" + System.currentTimeMillis() + "===";
    private final String mCharset;
    private final HttpURLConnection mConnection;
    private final OutputStream mOutputStream;
    private final PrintWriter mWriter;

    public MultipartUtility(String requestURL, String charset, Context ctx) throws IOException {
        mCharset = charset;
        mConnection = (HttpURLConnection) new URL(requestURL).openConnection();
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        // Every header must be set here, before getOutputStream, because once the stream is
        // requested the request properties can no longer change.
        mConnection.setRequestProperty(Constants.BundleKeys.ACCESS_TOKEN, PreferenceHelper.getInstance(ctx).getLoginUserAccessToken());
        mConnection.setRequestProperty(Constants.BundleKeys.SECRET_KEY, Utility.getDeviceUniqueId(ctx));
        mConnection.setRequestProperty(Constants.BundleKeys.APP_DOMAIN, Utility.getApplicationDomain(Constants.Flavours.HINDI_APP));
        mOutputStream = mConnection.getOutputStream();
        // Autoflush acts only on println, so the append calls below flush by hand.
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, charset), true);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        // The header text is flushed before the raw bytes so it reaches the stream ahead of them,
        // since both share mOutputStream.
        mWriter.append("--").append(mBoundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED)
                .append("Content-Type: application/octet-stream").append(LINE_FEED)
                .append(LINE_FEED).flush();
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            // The file is copied in 4096-byte chunks, and the last chunk writes only the count
            // actually read.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, read);
            }
            mOutputStream.flush();
        } finally {
            // The file is closed even when writing fails part way.
            inputStream.close();
        }
        // A line break ends the part, so the next boundary starts on its own line.
        mWriter.append(LINE_FEED).flush();
    }

    public FormUploadResponse finish() throws IOException {
        // The closing boundary carries a trailing "--", and closing the writer also closes the
        // request body.
        mWriter.append("--").append(mBoundary).append("--").append(LINE_FEED).close();
        try {
            int status = mConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 is reported as an IOException, and the body is not
                // read.
                throw new IOException("Server returned status " + status);
            }
            InputStreamReader reader = new InputStreamReader(mConnection.getInputStream(), mCharset);
            try {
                return new Gson().fromJson(reader, FormUploadResponse.class);
            } finally {
                reader.close();
            }
        } finally {
            // The connection is dropped on every path, whether the call succeeds or fails.
            mConnection.disconnect();
        }
    }
}
