/*
 * A local HttpServer serves the VMAP at one path and records every path requested, so tracking
 * pings show up in hits. session() builds a SessionNonLinear from that URL, subscribes it to
 * player, and turns the listener's break and advert callbacks into strings in events. Each test
 * feeds playhead positions through play and compares events, and hits where pings matter. The last
 * test parses a VMAP string directly and uses neither the server nor a session.
 */
package com.velnodex.android.hls.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapParser;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.event.EventSourceImpl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad-insertion session of a server-side-inserted stream, as MedialaanVelnodexProvider drives
 * it (EpgPlayerItem and the provider are not in the build yet): the VMAP with its VAST read from
 * the ad server on this machine, playhead reports turned into ad-break and advert events with their
 * pings, and the rule that a break stays due until it is watched.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionNonLinearTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler threads add to it while the test reads it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = new ArrayList<String>();
    /**
     * The test pushes player states through this source, and the session subscribes to it in
     * session().
     */
    private final EventSourceImpl<PlayerState> player = new EventSourceImpl<PlayerState>();

    /**
     * %1$s is the ad id and %2$s the server base, so the impression and complete pings arrive as
     * /track/imp-<id> and /track/complete-<id>. Each ad's linear creative lasts 10 s.
     */
    private static final String VAST_AD = "<Ad id=\"%1$s\"><InLine><Impression>%2$strack/imp-%1$s</Impression>"
            + "<Creatives><Creative id=\"c-%1$s\"><Linear><Duration>00:00:10.000</Duration>"
            + "<TrackingEvents><Tracking event=\"complete\">%2$strack/complete-%1$s</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://advertiser.test/%1$s</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile>https://cdn.test/%1$s.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad>";

    /**
     * One stream on the local port, ten minutes long, with a single linear break at 30 s holding
     * ads a1 and a2. The break's 20 s duration comes from the extension, not from the ads.
     */
    private String vmap() {
        return "<?xml version=\"1.0\"?><vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" "
                + "xmlns:velnodex=\"http://velnodex.test\" version=\"1.0\">"
                + "<velnodex:Stream id=\"s-1\" urlDomain=\"127.0.0.1:" + server.getAddress().getPort()
                + "\" urlSuffix=\"/csm/vod/master.m3u8\" duration=\"00:10:00.000\"/>"
                + "<vmap:AdBreak timeOffset=\"00:00:30.000\" breakType=\"linear\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\">"
                + String.format(VAST_AD, "a1", base) + String.format(VAST_AD, "a2", base)
                + "</VAST></vmap:VASTAdData></vmap:AdSource>"
                + "<vmap:Extensions><velnodex:AdBreak duration=\"00:00:20.000\"/></vmap:Extensions>"
                + "</vmap:AdBreak></vmap:VMAP>";
    }

    @Before
    public void startAdServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Answers every path. Only the VMAP path gets a body, and every other request, including
        // the pings, gets an empty 200.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            byte[] body = path.equals("/csm/vod/vmap.xml") ? vmap().getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            // Closing the body stream ends the exchange; writing zero bytes is harmless.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopAdServer() {
        server.stop(0);
    }

    /**
     * The first test checks the state and breaks right after construction, so the VMAP is expected
     * to be read within the constructor.
     */
    private SessionNonLinear session() {
        SessionNonLinear session = new SessionNonLinear(new SessionNonLinear.SessionNonLinearProperties()
                .sourceUrl(base + "csm/vod/vmap.xml"));
        session.setPlayerStateSource(player);
        session.addAnalyticListener(new AnalyticEventListener() {
            public void onAdvertBreakStart(AdBreak adBreak) { events.add("break start " + adBreak.getStartMillis()); }
            public void onAdvertBreakEnd(AdBreak adBreak) { events.add("break end"); }
            public void onAdvertStart(Advert advert) { events.add("start " + advert.getId()); }
            public void onAdvertEnd(Advert advert) { events.add("end " + advert.getId()); }
            public void onTimelineUpdateReceived(VmapPayload vmap) { }
            public void onTrackingUrlCalled(Advert advert, String type, String url) { }
            public void onVastReceived(VastPayload vast) { }
        });
        return session;
    }

    /**
     * Each position becomes a playhead update, delivered in the order given.
     */
    private void play(int... positionsMillis) {
        for (int position : positionsMillis) {
            player.notify(new PlayerState(PlaybackState.PLAYHEAD_UPDATE, position));
        }
    }

    @Test
    public void readsTheBreaksOfTheVmapAndTheirVast() {
        SessionNonLinear session = session();

        assertEquals(Session.State.INITIALISED, session.getState());
        assertEquals(base + "csm/vod/master.m3u8", session.getPlayerUrl());
        assertEquals("s-1", session.getSessionId());
        // 00:10:00.000 is 600,000 ms.
        assertEquals(600000, session.getDuration());
        AdBreak adBreak = session.getAdBreaks().get(0);
        assertEquals(1, session.getAdBreaks().size());
        assertEquals(30000, adBreak.getStartMillis());
        assertEquals(20000, adBreak.getDuration());
        assertEquals(2, adBreak.getAdverts().size());
        Advert second = adBreak.getAdverts().get(1);
        // The second ad starts where the first ends: 30,000 plus its 10,000 ms duration is 40,000.
        assertEquals(40000, second.getStartMillis());
        assertEquals(10000, second.getDuration());
        assertEquals("https://advertiser.test/a2", second.getLinearCreative().getVideoClicks().getClickThroughUrl());
    }

    @Test
    public void playheadReportsBecomeBreakAndAdvertEventsWithTheirPings() {
        session();

        // 20000 and 29500 are before the break. 30000 enters it and starts a1. 40000 ends a1 and
        // starts a2. 50000, which is 30000 plus the 20000 break duration, ends a2 and the break.
        // 35000, 45000 and 60000 change nothing.
        play(20000, 29500, 30000, 35000, 40000, 45000, 50000, 60000);

        assertEquals(Arrays.asList("break start 30000", "start a1", "end a1", "start a2", "end a2", "break end"), events);
        // containsAll checks membership only, not the order of the pings.
        assertTrue(hits.containsAll(Arrays.asList("/track/imp-a1", "/track/complete-a1", "/track/imp-a2", "/track/complete-a2")));
    }

    @Test
    public void aBreakStaysDueUntilWatched() {
        session();

        // a seek over the break plays none of it, and the break is still due before it
        play(20000, 60000);
        assertEquals(Collections.emptyList(), events);
        play(25000, 30000, 40000, 50000);
        assertEquals(Arrays.asList("break start 30000", "start a1", "end a1", "start a2", "end a2", "break end"), events);

        // once watched, playing it again starts no break
        events.clear();
        // Replaying the same positions after the break was watched through gives no events.
        play(25000, 30000, 40000, 50000);
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void leavingABreakMidwayEndsItsPlayingAdvertAndTheBreak() {
        session();

        // a seek from the first advert to far past the break
        play(30000, 35000, 120000);
        assertEquals(Arrays.asList("break start 30000", "start a1", "end a1", "break end"), events);
    }

    @Test
    public void aBreakWithoutAdDataKeepsNoneAndTheNextKeepsItsOwn() {
        // The first break has no AdSource. The second, at 5 min, holds the single ad b1. The
        // domain carries no port because nothing is fetched from it.
        String vmap = "<?xml version=\"1.0\"?><vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" "
                + "xmlns:velnodex=\"http://velnodex.test\" version=\"1.0\">"
                + "<velnodex:Stream id=\"s-1\" urlDomain=\"127.0.0.1\" urlSuffix=\"/csm/vod/master.m3u8\" duration=\"00:10:00.000\"/>"
                + "<vmap:AdBreak timeOffset=\"00:00:30.000\" breakType=\"linear\"></vmap:AdBreak>"
                + "<vmap:AdBreak timeOffset=\"00:05:00.000\" breakType=\"linear\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\">" + String.format(VAST_AD, "b1", base)
                + "</VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>";

        // Parsed straight from bytes, with no server or session involved.
        List<AdBreak> adBreaks = VmapParser.parse(vmap.getBytes(StandardCharsets.UTF_8)).getAdBreaks();

        // The break without VAST data keeps null, and the next break keeps only its own VAST, the
        // one containing ad b1.
        assertNull(adBreaks.get(0).getVastBytes());
        assertTrue(new String(adBreaks.get(1).getVastBytes(), StandardCharsets.UTF_8).contains("<Ad id=\"b1\">"));
    }
}
