/*
 * Tests OkHttpUtils' get and post against a local HttpServer on a free loopback port, recording
 * the order in which the AbstractNetWorkCallback hooks fire. The server logs each request's
 * method, path, Authorization header and body into heard, and picks its status and reply body from
 * the path. The expected lists show that get never calls onBefore while post does. They also show
 * that a success, an HTTP error status, an unparsable body and a refused connection each give a
 * different hook sequence.
 */
package com.app.ral.room.tesla;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    /**
     * Synchronized because the server's handler adds to it from the server's thread while the test
     * thread reads it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    /**
     * Each hook appends one tag, so a whole call's order can be compared as a single list;
     * onSuccess records the reply's name field.
     */
    static class Rec extends AbstractNetWorkCallback<Map<String, Object>> {
        final List<String> seen = new ArrayList<>();
        @Override public void onBefore() { seen.add("before"); }
        @Override public void onError(String e) { seen.add("error:" + e); }
        @Override public void onErrorString(String e) { seen.add("errorString"); }
        @Override public void onSuccess(Map<String, Object> r) { seen.add("ok:" + r.get("name")); }
        @Override public void onSuccessString(String r) { seen.add("string:" + r); }
        @Override public void onCarSuccessString(String r) { seen.add("car"); }
        @Override public void onAfter() { seen.add("after"); }
    }

    /** A small plain HTTP server standing for the car API: /missing is 404, /broken 500, /garbled not JSON, /bind 201. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound once
        // the server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            heard.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Authorization") + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // e.g. /bind → 201, /missing → 404, /broken → 500, any other path → 200.
            int status = path.equals("/missing") ? 404 : path.equals("/broken") ? 500 : path.equals("/bind") ? 201 : 200;
            // Error statuses reply {"msg":<status>}, so /missing returns {"msg":404}; /garbled
            // returns an unparsable body with status 200.
            byte[] body = (path.equals("/garbled") ? "{not json" : status >= 400 ? "{\"msg\":" + status + "}" : "{\"name\":\"Model 3\"}").getBytes(UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<String> get(String url, String token) {
        Rec rec = new Rec();
        // seen is read as soon as get returns, so the assertions rely on every hook having run by
        // then.
        OkHttpUtils.getInstace().get(url, null, token, rec);
        return rec.seen;
    }

    private List<String> post(String url, Map<String, Object> params) {
        Rec rec = new Rec();
        OkHttpUtils.getInstace().post(url, params, null, rec);
        return rec.seen;
    }

    @Test
    public void getAndPostReachTheServerAndParseTheReply() {
        String ok = "{\"name\":\"Model 3\"}";
        assertEquals(Arrays.asList("ok:Model 3", "string:" + ok, "car", "after"), get(base + "/vehicles", "t1"));
        assertEquals(Arrays.asList("before", "ok:Model 3", "string:" + ok, "after"), post(base + "/bind", Collections.singletonMap("vin", "V1")));
        // The token arrives as "Token t1", a post without a token sends no Authorization header
        // (logged as null), and post params are form-encoded as vin=V1; the empty GET body leaves
        // a trailing space.
        assertEquals(Arrays.asList("GET /vehicles Token t1 ", "POST /bind null vin=V1"), heard);
    }

    @Test
    public void statusAndConnectionErrors() throws Exception {
        // A 404 on get gives onError and onSuccessString with the body, then onErrorString, and no
        // onSuccess.
        assertEquals(Arrays.asList("error:{\"msg\":404}", "string:{\"msg\":404}", "errorString", "after"), get(base + "/missing", null));
        assertEquals(Arrays.asList("before", "string:{\"msg\":500}", "after"), post(base + "/broken", null));
        // A 200 reply that fails to parse ends in the fixed message 数据异常, with no string hooks,
        // for both get and post.
        assertEquals(Arrays.asList("error:数据异常", "after"), get(base + "/garbled", null));
        assertEquals(Arrays.asList("before", "error:数据异常", "after"), post(base + "/garbled", null));

        int closed;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // both calls below get a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals(Arrays.asList("error:网络不给力啊", "after"), get("http://127.0.0.1:" + closed + "/vehicles", null));
        assertEquals(Arrays.asList("before", "error:网络不给力啊", "after"), post("http://127.0.0.1:" + closed + "/bind", null));
    }
}
