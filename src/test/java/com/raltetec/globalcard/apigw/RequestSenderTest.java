/*
 * Checks ApiClient's request path end to end against a MockWebServer. Each test queues replies,
 * points apigw.url at the server, makes a real call and reads the outcome from the callback. The
 * callbacks store whatever they receive in answer, either a reply object or an exception, and
 * awaitAnswer turns the main looper until something arrives. The server's recorded request is then
 * checked for its path, JSON body and X-WSSE header.
 */
package com.raltetec.globalcard.apigw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.requestentity.GetAccessTokenInput;
import com.raltetec.globalcard.apigw.response.AccessTokenResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the one outcome of the current call. Each test casts it to the type it expects, so the
     * wrong kind fails with ClassCastException.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void pointAtServer() throws Exception {
        server.start();
        // Set before each test, so ApiClient's calls in that test reach this server.
        System.setProperty("apigw.url", server.url("/").toString());
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("apigw.url");
        server.shutdown();
    }

    private GetAccessTokenInput guest() {
        GetAccessTokenInput input = new GetAccessTokenInput();
        // Values for a guest token request; type and id come back in the JSON body checked below.
        input.type = 103;
        input.id = "device1";
        input.appID = "109";
        return input;
    }

    // Callers override onSuccess and either onFailure or onError; this one takes onError
    private void callGetAccessToken() throws InterruptedException {
        ApiClient.getInstance().getAccessToken(guest(), new ApiCallback<AccessTokenResp>() {
            @Override
            public void onSuccess(AccessTokenResp result, String id) {
                answer.set(result);
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                answer.set(e);
            }
        });
        awaitAnswer();
    }

    private void awaitAnswer() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. The main looper is idled each round so callbacks
        // posted there run and fill answer.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer.get());
    }

    @Test
    public void codeZeroReachesOnSuccessAsTheTypedReply() throws Exception {
        // The string code "0" is the success case, and the reply's fields are mapped onto
        // AccessTokenResp.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"accessToken\":\"t1\",\"expireTime\":\"20271231\"}"));
        callGetAccessToken();

        AccessTokenResp resp = (AccessTokenResp) answer.get();
        assertEquals("t1", resp.accessToken);
        RecordedRequest request = server.takeRequest();
        assertEquals("/aep/APP_getAccessToken_SBO/v1", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(103, body.getInt("type"));
        assertEquals("device1", body.getString("id"));
        // Only the header's first word is checked here; its Created time is checked in the next
        // test.
        assertTrue(request.getHeader("X-WSSE").startsWith("UsernameToken "));
    }

    @Test
    public void wsseCreatedIsUtcAlsoUnderDaylightSaving() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        // Sydney and Berlin keep daylight saving in opposite halves of the year. Choosing Sydney
        // only while it keeps daylight saving, and Berlin otherwise, puts the default zone in
        // daylight saving for most of the year.
        TimeZone.setDefault(sydney.inDaylightTime(new Date()) ? sydney
                : TimeZone.getTimeZone("Europe/Berlin"));
        try {
            server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
            callGetAccessToken();
        } finally {
            // The default zone is restored before any assertion, so a failure cannot leak it into
            // other tests.
            TimeZone.setDefault(zone);
        }
        Matcher created = Pattern.compile("Created=\"([^\"]+)\"")
                .matcher(server.takeRequest().getHeader("X-WSSE"));
        assertTrue(created.find());
        // The literal Z is parsed only as text, so UTC must be set by hand. A Created written in
        // Sydney summer time but labelled Z would be 11 hours off, 39,600,000 ms, far beyond the
        // 60 s allowed.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long off = utc.parse(created.group(1)).getTime() - System.currentTimeMillis();
        assertTrue("off by " + off + " ms", Math.abs(off) < 60_000);
    }

    @Test
    public void otherCodeReachesTheFailureMethodAsServerException() throws Exception {
        // Any code other than "0" is expected to reach onError as a ServerException carrying that
        // code.
        String reply = "{\"code\":\"427504\",\"description\":\"wrong password\"}";
        server.enqueue(new MockResponse().setBody(reply));
        callGetAccessToken();

        ServerException e = (ServerException) answer.get();
        assertEquals("427504", e.code);
        // AccountActionsImpl and RegistActivity cut the first 15 characters and parse the rest
        assertEquals(reply, e.toString().substring(15));
        // The text after those 15 characters must be the whole reply, and it must be valid JSON
        // with the same code.
        assertEquals("427504", new JSONObject(e.toString().substring(15)).getString("code"));
    }

    @Test
    public void fileReplyReachesOnSuccessOnlyWithASuccessStatus() throws Exception {
        // The 404 reply carries a JSON body, so this shows that the HTTP status decides the
        // outcome, not the body.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"code\":\"499999\"}"));
        server.enqueue(new MockResponse().setBody("mp4"));
        for (int i = 0; i < 2; i++) {
            // Cleared each round, so awaitAnswer waits for this call's own outcome rather than the
            // previous one.
            answer.set(null);
            ApiClient.getInstance().fetchGlobalDataSim(null, new DataCallback() {
                @Override
                public void onSuccess(byte[] result, String id) {
                    answer.set(new String(result));
                }

                @Override
                public void onFailure(Call call, Exception e, String id) {
                    answer.set(e);
                }
            });
            awaitAnswer();
            // getClass() must be IOException itself, not a subclass. The second round gets the
            // body bytes back as text.
            assertEquals(i == 0 ? java.io.IOException.class : String.class, answer.get().getClass());
        }
        assertEquals("mp4", answer.get());
    }

    @Test
    public void refusedConnectionReachesTheFailureMethod() throws Exception {
        // With the server shut down the connection is refused, and the client reports that to
        // onError as an IOException.
        server.shutdown();
        callGetAccessToken();

        assertTrue(answer.get() instanceof java.io.IOException);
    }
}
