/*
 * OkHttp interceptor that adds WSSE UsernameToken headers to each request before passing it down
 * the chain. For every request it builds a new nonce and a UTC timestamp, digests nonce, timestamp
 * and password through DigestUtil, and Base64-encodes the result. It then packs username, digest,
 * nonce and timestamp into an X-WSSE header beside a fixed Authorization header.
 */
package com.raltetec.globalcard.apigw.auth;

import android.util.Base64;

import com.raltetec.globalcard.util.DigestUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WSSE拦截器
 *
 */

public class WsseInterceptor implements Interceptor {

    /**
     * A UUID with its hyphens removed is 32 hex characters, and a new one is made for every
     * request.
     */
    private String generateNonce() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    /**
     * The order nonce, created, password must match how the server rebuilds the digest. NO_WRAP
     * keeps the Base64 text on one line so it can sit in a header.
     */
    public static String computeDigest(String nonce, String created, String password) {
        String digestInput = nonce + created + password;
        byte digest[] = new byte[1];
        try {
            digest = Base64.encode(DigestUtil.digest(digestInput), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return new String(digest, Charset.forName("UTF-8"));
    }

    private String buildTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Calendar calDate = Calendar.getInstance();
        // Subtracting the zone and daylight offsets makes the local formatter print UTC time to
        // match the literal Z. For example, at UTC+8 without DST, 18:00 local prints as 10:00:00Z.
        int zoneOffset = calDate.get(java.util.Calendar.ZONE_OFFSET) + calDate.get(Calendar.DST_OFFSET);
        calDate.add(Calendar.MILLISECOND, -zoneOffset);
        return df.format(calDate.getTime());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        String username = "";
        String password = "";

        String nonce = generateNonce();
        String timestamp = buildTimestamp();
        String passcode = computeDigest(nonce, timestamp, password);

        StringBuffer tokenBuffer = new StringBuffer();
        tokenBuffer.append("UsernameToken ")
                .append("Username").append("=\"").append(username).append("\",")
                .append("PasswordDigest").append("=\"").append(passcode).append("\",")
                .append("Nonce").append("=\"").append(nonce).append("\",")
                .append("Created").append("=\"").append(timestamp).append("\"");

        // header() replaces any value already set under these names rather than adding a second
        // one.
        Request gwSignRequest = request.newBuilder()
                .header("Authorization", "WSSE realm=\"SDP\",profile=\"UsernameToken\",type=\"Appkey\"")
                .header("X-WSSE", tokenBuffer.toString())
                .build();

        return chain.proceed(gwSignRequest);
    }
}
