/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP request to the key back end, sent on okhttp's own thread. It answers once: onResponse
 * with the JSON body of a 2xx answer ({} when empty), or onErrorResponse.
 */
abstract class MIBRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    MIBRequest(Context context, String url) {
        this.url = url;
    }

    protected abstract void onResponse(JSONObject data);

    protected abstract void onErrorResponse(MIBException e);

    void send(String method, JSONObject body, int timeOutSeconds, int retries) {
        Request.Builder builder = new Request.Builder().url(url)
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON));
        if (MIBManager.userToken != null) {
            builder.header("Authorization", "Bearer " + MIBManager.userToken);
        }
        CLIENT.newBuilder().callTimeout(timeOutSeconds, TimeUnit.SECONDS).build()
                .newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries > 0) {
                    send(method, body, timeOutSeconds, retries - 1);
                } else if (e instanceof InterruptedIOException) {
                    onErrorResponse(new MIBException(MIBException.Name.MIB_API_TIMEOUT_ERROR, "Request timed out", e.getMessage()));
                } else {
                    onErrorResponse(new MIBException(MIBException.Name.MIB_API_CONNECTION_ERROR, "Connection failed", e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    onErrorResponse(new MIBException(MIBException.Name.MIB_API_ERROR, "API error", response.code() + " " + text));
                    return;
                }
                try {
                    MIBRequest.this.onResponse(text.isEmpty() ? new JSONObject() : new JSONObject(text));
                } catch (JSONException e) {
                    onErrorResponse(new MIBException(MIBException.Name.MIB_API_ERROR, "Not a JSON answer", text));
                }
            }
        });
    }
}
