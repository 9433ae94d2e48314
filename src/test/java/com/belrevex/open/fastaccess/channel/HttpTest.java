/*
 * Tests the HTTP path at three levels. HttpTask against the test server checks headers, param
 * round trip and the answering thread; a stopped server gives a refused connection; HttpService's
 * retry count is checked against a raw socket that answers 500. recorder stores status, message
 * and thread into answer, and waitForAnswer waits until a status is recorded.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTest extends SdkTestBase {

    /**
     * answer[0] holds the status as text, [1] the message and [2] "ui" or "other"; a null status
     * means no answer has come yet.
     */
    private final String[] answer = new String[3];

    private AsyncHttpResponse recorder() {
        return new AsyncHttpResponse() {
            public void getMsg(int status, String msg) {
                answer[0] = "" + status;
                answer[1] = msg;
                // Compares with the main looper's thread to prove getMsg was delivered on the UI
                // thread.
                answer[2] = Thread.currentThread() == Looper.getMainLooper().getThread() ? "ui" : "other";
            }
        };
    }

    private void waitForAnswer() {
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
    }

    @Test
    public void httpTaskSendsTheSharedHeadersAndAnswersOnTheUiThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastSdk.init(activity);

        // The param value holds a space and a pipe, so it must reach the server decoded back to
        // the same string.
        new HttpTask(activity, recorder()).setUrl(server.getBaseUrl() + "/test/testInvokeMethod.hl")
                .setParams(Collections.singletonMap("name", "a b|c")).executeOnHttpTaskExecutor();
        waitForAnswer();

        assertEquals("1", answer[0]);
        assertEquals("ui", answer[2]);
        PlatformServer.Request request = server.requests("/test/testInvokeMethod.hl").get(0);
        assertEquals("a b|c", request.params.get("name"));
        assertEquals("fastaccess", request.headers.get("channel"));
        // These header values differ from Constants.defaultJsonConfig, where productId and the
        // channel id are 1.
        assertEquals("1001", request.headers.get("productid"));
        assertEquals("7", request.headers.get("channelid"));
        assertNotNull(request.headers.get("udid"));
        assertEquals(AccessHttpService.getUDID(), request.headers.get("udid"));
    }

    @Test
    public void aDeviceThatRefusesItsDeviceIdStillSendsTheOtherHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Refusing READ_PHONE_STATE before init blocks the device id; the channel and product
        // headers must still be sent.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        FastSdk.init(activity);

        new HttpTask(activity, recorder()).setUrl(server.getBaseUrl() + "/test/testInvokeMethod.hl").executeOnHttpTaskExecutor();
        waitForAnswer();

        PlatformServer.Request request = server.requests("/test/testInvokeMethod.hl").get(0);
        assertEquals("fastaccess", request.headers.get("channel"));
        assertEquals("1001", request.headers.get("productid"));
    }

    @Test
    public void aRefusedConnectionArrivesAsAFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastSdk.init(activity);
        // Stopping the server first makes the POST fail. The answer must not be status 1, yet it
        // must still arrive on the UI thread.
        server.stop();

        new HttpTask(activity, recorder()).setUrl(server.getBaseUrl() + "/login/login.hl").setPost(true).executeOnHttpTaskExecutor();
        waitForAnswer();

        assertNotEquals("1", answer[0]);
        assertEquals("ui", answer[2]);
    }

    @Test
    public void httpServiceGivesUpAfterItsTries() throws Exception {
        // Port 0 lets the system pick any free port.
        final ServerSocket failing = new ServerSocket(0);
        final AtomicInteger accepted = new AtomicInteger();
        // Counts each connection and replies 500 with an empty body. Closing the server socket
        // makes accept throw, which ends the loop.
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = failing.accept();
                        accepted.incrementAndGet();
                        socket.getOutputStream().write("HTTP/1.1 500 Oops\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                        socket.close();
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        acceptor.start();

        // With triedCount 3, each try gets the 500 and the service then gives up with null; the
        // count must show exactly three connections.
        String body = new HttpService(2000, 2000, 3).doGet("http://127.0.0.1:" + failing.getLocalPort() + "/x", null);

        failing.close();
        assertNull(body);
        assertEquals(3, accepted.get());
    }
}
