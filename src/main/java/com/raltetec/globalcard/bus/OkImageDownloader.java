/*
 * An image downloader for Universal Image Loader that fetches network images with OkHttp. Each
 * instance builds its own client once, with fixed timeouts and redirects enabled. When the
 * platform's default X509 trust manager can be found, the client also gets a socket factory from
 * ApiGateway paired with that trust manager. getStreamFromNetwork makes a blocking call and hands
 * back the body stream for the loader to decode.
 */
package com.raltetec.globalcard.bus;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raltetec.globalcard.apigw.ApiGateway;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkImageDownloader extends BaseImageDownloader {

    private OkHttpClient client;

    public OkImageDownloader(Context context) {
        super(context);
        client = buildClient();
    }

    private static OkHttpClient buildClient() {
        final X509TrustManager trustManager = systemTrustManager();

        try {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 15 s to connect and 20 s each to read and write. HTTP and HTTPS redirects are both
        // followed.
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)
            .followSslRedirects(true)
            .followRedirects(true);
        // When no trust manager could be found, the builder keeps OkHttp's default socket factory.
        if (trustManager != null) {
            builder.sslSocketFactory(new ApiGateway(trustManager), trustManager);
        }
        return builder.build();
    }

    // Trust manager backed by the platform's default trust store
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request request = new Request.Builder().url(imageUri).build();
        // execute() blocks until response headers arrive, so this must run off the main thread.
        // Network errors surface as IOException to the caller, which owns the returned stream and
        // must close it to free the connection.
        return client.newCall(request).execute().body().byteStream();
    }

}
