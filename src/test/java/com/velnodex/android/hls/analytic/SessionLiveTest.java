/*
 * Starts a JDK HttpServer on a free loopback port whose analytics path answers 200 with no body
 * and releases a latch. The test creates a SessionLive whose creation callback starts playback at
 * once, then waits up to 5 s for that request.
 */
package com.velnodex.android.hls.analytic;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live ad-insertion session: its VAST is polled from the analytics URL on this machine once playback starts. */
@RunWith(RobolectricTestRunner.class)
public class SessionLiveTest {
    private HttpServer server;
    private String base;
    /**
     * Released by the first request on the analytics path, so the test can wait for it with a
     * timeout.
     */
    private final CountDownLatch polled = new CountDownLatch(1);

    @Before
    public void startAdServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Built from the port actually bound, which is known only after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Contexts match by path prefix, so the URL's ";jsessionid" suffix still reaches this
        // handler.
        server.createContext("/csm/analytics", exchange -> {
            polled.countDown();
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopAdServer() {
        server.stop(0);
    }

    @Test
    public void playbackStartedFromTheCreationCallbackPollsTheVast() throws Exception {
        // An AtomicReference because the callback may run on another thread. The finally block
        // reads it to shut the session down.
        final AtomicReference<Session> created = new AtomicReference<Session>();
        SessionLive.create(new EventListener<Session>() {
            @Override
            public void handle(Event<Session> event) {
                // Stored before playback starts, so the session can still be shut down if starting
                // fails.
                created.set(event.getPayload());
                ((SessionLive) event.getPayload()).onPlaybackStart();
            }
        }, new SessionLive.InitProxySessionLiveProperties(new SessionLive.SessionLiveProperties(),
                base + "csm/analytics;jsessionid=s-1"));

        try {
            // await returns false on timeout, which fails the assertion.
            assertTrue(polled.await(5, TimeUnit.SECONDS));
        } finally {
            // Null when the creation callback never ran.
            if (created.get() != null) {
                created.get().shutdown();
            }
        }
    }
}
