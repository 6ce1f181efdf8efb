/*
 * Checks NetCloud's request methods against a local HttpServer that each test starts on a free
 * loopback port. Every call is wrapped as a Request lambda, and await sends it and then polls its
 * AtomicReference while idling the main looper, so callbacks posted there are seen. The server
 * logs each hit into requests and picks its answer by path: by default JSON echoing the method and
 * body, or a refusal, the PNG bytes, a session cookie or a 404. The tests then assert on the
 * returned MessageStatus: error status (0 or 1), message, JSON, bitmap size or saved file.
 */
package com.valvavia.internet;

import static com.valvavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.valvavia.R;
import com.valvavia.app.KF5Application;
import com.valvavia.model.MessageStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** NetCloud's requests against a local server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class NetCloudTest {

    private HttpServer server;
    private String base;
    private KF5Application app;
    private final List<String> requests = new ArrayList<String>();
    /**
     * A field initializer cannot throw a checked exception, so readPng turns any read failure into
     * an AssertionError; the path is relative to the test's working directory.
     */
    private final byte[] png = readPng();

    private static byte[] readPng() {
        try {
            return Files.readAllBytes(Paths.get("stubs/files/sample.png"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void startServer() throws Exception {
        app = (KF5Application) RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, so base must be built from the real port
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read in full before answering; a GET sends none, so its echoed body is
            // the empty string that the first loop pass expects.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            // The body is placed inside a JSON string without escaping, which works only because
            // the bodies sent here ("a=1", "ticket_id=3") hold no quotes.
            byte[] answer = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"body\":\"" + body + "\"}").getBytes(StandardCharsets.UTF_8);
            if (path.equals("/refused")) {
                // The server sends error 5, yet the tests expect status 1 with this message, so
                // the code number itself is not carried through.
                answer = "{\"error\":5,\"message\":\"拒绝\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/image.png")) {
                answer = png;
            } else if (path.equals("/mark")) {
                // Only /mark sets a cookie; every later request is checked for whether NetCloud
                // sends it back.
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s1; path=/");
            }
            // /missing still sends the echo body but with status 404, which must be reported as
            // the server_unsul message rather than parsed.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private interface Request {
        void send(String url, AtomicReference<MessageStatus> answer);
    }

    /**
     * waitFor tries up to 200 times with 25 ms sleeps, about five seconds, before failing the
     * test.
     */
    private static MessageStatus await(Request request, String url) {
        AtomicReference<MessageStatus> answer = new AtomicReference<MessageStatus>();
        request.send(url, answer);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The order GET, POST, PUT must match the methods array in the test below; POST and PUT both
     * send "a=1".
     */
    private Request[] getPostPut() {
        return new Request[] {
            (url, answer) -> NetCloud.INSTANCE.sendGetRequest(app, url, answer::set),
            (url, answer) -> NetCloud.INSTANCE.sendPostRequest(app, url, "a=1", answer::set),
            (url, answer) -> NetCloud.INSTANCE.sendPutRequest(app, url, "a=1", answer::set),
        };
    }

    @Test
    public void getPostAndPutReadTheJsonAnswer() {
        String[] methods = {"GET", "POST", "PUT"};
        // This local array hides the requests field, which still collects the server's log.
        Request[] requests = getPostPut();
        for (int i = 0; i < requests.length; i++) {
            MessageStatus ok = await(requests[i], base + "/ok");
            assertEquals(0, ok.getErrorStatus());
            assertEquals(methods[i], ok.getJsonObject().getString("method"));
            assertEquals(i == 0 ? "" : "a=1", ok.getJsonObject().getString("body"));

            MessageStatus refused = await(requests[i], base + "/refused");
            // For example, {"error":5,...} gives status 1 and the message "拒绝".
            assertEquals(1, refused.getErrorStatus());
            assertEquals("拒绝", refused.getMessage());

            MessageStatus missing = await(requests[i], base + "/missing");
            assertEquals(1, missing.getErrorStatus());
            assertEquals(app.getString(R.string.server_unsul), missing.getMessage());
        }
    }

    @Test
    public void offlineSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection, and each method must answer net_enable
        // at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Request request : getPostPut()) {
            MessageStatus status = await(request, base + "/ok");
            assertEquals(1, status.getErrorStatus());
            assertEquals(app.getString(R.string.net_enable), status.getMessage());
        }
        // An empty log shows the connection check runs before any socket is opened.
        assertEquals(0, requests.size());
    }

    @Test
    public void markPostKeepsTheSessionCookie() {
        Request mark = (url, answer) -> NetCloud.INSTANCE.sendMarkPostRequest(app, url, "ticket_id=3", answer::set);
        assertEquals(0, await(mark, base + "/mark").getErrorStatus());
        // Of "PHPSESSID=s1; path=/", only the name=value part is kept in the app's cookie store.
        assertEquals("PHPSESSID=s1", app.getCookieStore());
        MessageStatus refused = await(mark, base + "/refused");
        assertEquals(1, refused.getErrorStatus());
        assertEquals("拒绝", refused.getMessage());
        // Entry 1 is the second hit, the /refused call, which must carry the cookie set by the
        // first.
        assertEquals("POST /refused ticket_id=3 cookie=PHPSESSID=s1", requests.get(1));
    }

    @Test
    public void bitmapExpressionAndFileDownloads() throws Exception {
        // The same PNG bytes come back 20 wide from the bitmap request but 32 by 16 from the
        // expression request.
        MessageStatus bitmap = await((url, answer) -> NetCloud.INSTANCE.sendGetBitmapRequest(app, url, answer::set), base + "/image.png");
        assertEquals(20, bitmap.getBitmap().getWidth());
        MessageStatus expression = await((url, answer) -> NetCloud.INSTANCE.sendGetExpressionRequest(app, url, answer::set), base + "/image.png");
        assertEquals(32, expression.getBitmap().getWidth());
        assertEquals(16, expression.getBitmap().getHeight());

        // The file lands under getFilesDir with the given name, the message holds its absolute
        // path, and its bytes must equal the served ones exactly.
        MessageStatus file = await((url, answer) -> NetCloud.INSTANCE.sendGetFileRequest(app, url, "saved.png", answer::set), base + "/image.png");
        assertEquals(0, file.getErrorStatus());
        assertEquals(new File(app.getFilesDir(), "saved.png").getAbsolutePath(), file.getMessage());
        assertArrayEquals(png, Files.readAllBytes(Paths.get(file.getMessage())));
    }

    @Test
    public void anUnreadableAnswerOrNoServerIsAnError() {
        // PNG bytes are not JSON, so a GET that receives them fails with status 1.
        assertEquals(1, await(getPostPut()[0], base + "/image.png").getErrorStatus());
        // Once the server is stopped, connecting fails, and both the GET and the expression
        // request must report server_unsul.
        server.stop(0);
        Request expression = (url, answer) -> NetCloud.INSTANCE.sendGetExpressionRequest(app, url, answer::set);
        for (Request request : new Request[] {getPostPut()[0], expression}) {
            MessageStatus status = await(request, base + "/ok");
            assertEquals(1, status.getErrorStatus());
            assertEquals(app.getString(R.string.server_unsul), status.getMessage());
        }
    }
}
