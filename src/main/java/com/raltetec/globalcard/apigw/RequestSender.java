/*
 * Sends one JSON POST per call through an OkHttp client whose interceptor runs on every request,
 * then sorts the reply. File callbacks get the raw body bytes; all others get the reply checked
 * for code "0" and mapped by Gson onto the callback's type argument. Network errors, HTTP errors
 * on file calls, malformed JSON and non-zero codes all end in onFailure, and both outcomes are
 * posted to the main looper with a null id.
 */
package com.raltetec.globalcard.apigw;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltetec.globalcard.apigw.auth.WsseInterceptor;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.okHttp.config.OkHttpLogger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each input as JSON to the gateway and hands the parsed reply to the callback on the main
 * thread. The system property apigw.url, when set, replaces the scheme, host and port of every URL.
 */
public class RequestSender {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Gson gson = new Gson();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new WsseInterceptor())
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(String url, Object input, final ApiCallback callback) {
        // Rerouting runs before the request exists, so a malformed url or apigw.url throws to the
        // caller here rather than reaching onFailure.
        final String target = route(url);
        String json = gson.toJson(input);
        OkHttpLogger.log("POST " + target + " " + json);
        Request request = new Request.Builder().url(target).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpLogger.log(target + " " + e);
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (callback instanceof DataCallback) {
                        // Only file calls check the HTTP status; JSON calls parse the body of any
                        // status and rely on its code field.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + target);
                        }
                        succeed(callback, response.body().bytes());
                        return;
                    }
                    String body = response.body().string();
                    OkHttpLogger.log(target + " " + body);
                    JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                    JsonElement code = reply.get("code");
                    // getAsString also accepts a numeric code, so both 0 and "0" pass; a missing
                    // code fails with a null ServerException code.
                    if (code == null || !"0".equals(code.getAsString())) {
                        fail(callback, call, new ServerException(code == null ? null : code.getAsString(), body));
                        return;
                    }
                    // The whole reply object, code field included, is mapped onto the result type.
                    succeed(callback, gson.fromJson(reply, resultType(callback)));
                } catch (IOException | RuntimeException e) {
                    fail(callback, call, e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns.
                    response.close();
                }
            }
        });
    }

    /**
     * Path, query and fragment of url are kept; a gateway URL without an explicit port gets its
     * scheme's default, for example 443 for https.
     */
    static String route(String url) {
        String base = System.getProperty("apigw.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        HttpUrl gateway = HttpUrl.get(base);
        return HttpUrl.get(url).newBuilder()
                .scheme(gateway.scheme()).host(gateway.host()).port(gateway.port())
                .build().toString();
    }

    private static Type resultType(ApiCallback callback) {
        // Works only when the callback's own class directly extends ApiCallback<X>, as an
        // anonymous new ApiCallback<X>() {} does; a deeper subclass or a raw type falls back to
        // Object, which Gson fills with generic maps and lists.
        Type type = callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private void succeed(final ApiCallback callback, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by onSuccess here run on the main thread and are not caught by
                // send.
                callback.onSuccess(result, null);
            }
        });
    }

    private void fail(final ApiCallback callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call, e, null);
            }
        });
    }
}
