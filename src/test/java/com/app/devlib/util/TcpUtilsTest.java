/*
 * Drives TcpUtils against a local ServerSocket that stands in for the gateway box, with
 * Robolectric showing its dialogs and toasts. The first test covers a refused connection, the
 * retry button, receiving a frame and sending one. The second covers sending before any
 * connection, the box hanging up, and an explicit close. Host.pump runs the main looper until a
 * condition holds or the timeout passes.
 */
package com.app.devlib.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.app.devlib.util.udp.Ciphertext;
import com.app.ral.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TcpUtilsTest {

    /** The gateway box is a local socket: first it is not listening (retry offered), then it is. */
    @Test
    public void offersRetryThenConnectsReceivesAndSends() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        int port;
        // Binding and then closing a socket on port 0 yields a free port that nobody listens on,
        // so the first connect is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, local)) {
            port = probe.getLocalPort();
        }
        List<String> got = new ArrayList<>();
        // Each message the app receives is appended to got through the listener.
        TcpUtils tcp = new TcpUtils(activity, "127.0.0.1", port, got::add);
        tcp.connect();
        assertTrue(Host.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败", shadowOf(failed).getMessage().toString());

        // The same port is now bound with a backlog of 1, so the retry finds a listener.
        try (ServerSocket box = new ServerSocket(port, 1, local)) {
            // The negative button of the failure dialog is the one that retries the connection.
            failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(Host.pump(() -> "连接成功，开始采集数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
            try (Socket peer = box.accept()) {
                // The box sends a PORT frame and the listener must hand it back unchanged, so
                // parsePort recovers 9000.
                peer.getOutputStream().write(Ciphertext.buildWithPort(9000).getBytes(UTF_8));
                assertTrue(Host.pump(() -> !got.isEmpty(), 5000));
                assertEquals(9000, Ciphertext.parsePort(got.get(0)));

                tcp.sendMsg(Ciphertext.buildWithSn("SN001"));
                InputStream in = peer.getInputStream();
                // Waits until at least 5 bytes are readable, then reads once into a 64-byte buffer
                // and parses the serial number from that.
                assertTrue(Host.pump(() -> available(in) >= 5, 5000));
                byte[] buf = new byte[64];
                assertEquals("SN001", Ciphertext.parseSn(new String(buf, 0, in.read(buf), UTF_8)));
            } finally {
                // destroy runs in finally, so the client socket is released even when an assertion
                // fails.
                tcp.destroy();
            }
        }
    }

    /** Nothing to send on before a connection; after a close, or after the box hangs up, connect makes a new one. */
    @Test
    public void sendsNothingUnconnectedAndConnectsAgainAfterAClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ServerSocket box = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            // Each accept waits at most 5 seconds, so a connect that never reaches the box fails
            // the test instead of hanging.
            box.setSoTimeout(5000);
            TcpUtils tcp = new TcpUtils(activity, "127.0.0.1", box.getLocalPort(), msg -> { });
            // With no connection yet, sendMessage returns false.
            assertFalse(tcp.sendMessage("x"));
            try {
                tcp.connect();
                // The box accepts and closes at once, which hangs up on the app after its first
                // success toast.
                box.accept().close();
                assertTrue(Host.pump(() -> ShadowToast.shownToastCount() == 1, 5000));
                // This condition never holds, so the looper simply runs for 300 ms and lets the
                // app notice the hang-up.
                Host.pump(() -> false, 300);
                tcp.connect();
                try (Socket open = box.accept()) {
                    // A second success toast shows that the reconnect went through.
                    assertTrue(Host.pump(() -> ShadowToast.shownToastCount() == 2, 5000));
                    tcp.close();
                    tcp.connect();
                    // After close, connect opens a fresh connection, which the box must accept
                    // within the timeout.
                    box.accept().close();
                }
            } finally {
                tcp.destroy();
            }
        }
    }

    /**
     * Reports -1 if the stream throws, so the pump condition stays false instead of failing the
     * lambda.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            return -1;
        }
    }
}
