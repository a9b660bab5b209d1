// Stand-in for com.branovex.android.player.MPDParser (the SDK's DASH manifest parser): only the members that the first-commit files call.
package com.branovex.android.player;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an MPD: type, duration, availability start, periods, adaptation sets (typed by content
 * type or MIME type), representations with their formats, BaseURL and initialization segment
 * (SegmentBase or SegmentTemplate), and ContentProtection elements with a {@code cenc:pssh} into
 * the formats' DRM init data.
 */
public final class MPDParser {
    private static final Pattern DURATION = Pattern.compile("^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    private final boolean prescan;
    private final boolean mergeVideoTracks;

    public MPDParser(boolean prescan, boolean allowCrossProtocolRedirects) {
        this.prescan = prescan;
        this.mergeVideoTracks = false;
    }

    public MPDParser(String contentId, boolean prescan, boolean mergeVideoTracks, long minManifestUpdatePeriodMs,
                     long availabilityStartTimeOffsetOverwriteMs) {
        this.prescan = prescan;
        this.mergeVideoTracks = mergeVideoTracks;
    }

    public DashManifest parse(Uri uri, InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new ParserException(e);
        }
        Element mpd = doc.getDocumentElement();
        if (!"MPD".equals(mpd.getLocalName())) {
            throw new ParserException("Not an MPD: " + mpd.getLocalName());
        }
        String base = resolve(uri != null ? uri.toString() : "", childText(mpd, "BaseURL"));
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        long durationMs = durationMs(mpd.getAttribute("mediaPresentationDuration"));
        long availabilityStartMs = C.TIME_UNSET;
        if (!mpd.getAttribute("availabilityStartTime").isEmpty()) {
            try {
                java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ROOT);
                iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                availabilityStartMs = iso.parse(mpd.getAttribute("availabilityStartTime")).getTime();
            } catch (java.text.ParseException e) {
                throw new ParserException(e);
            }
        }
        long delayMs = durationMs(mpd.getAttribute("suggestedPresentationDelay"));
        List<Period> periods = new ArrayList<>();
        for (Element period : children(mpd, "Period")) {
            String periodBase = resolve(base, childText(period, "BaseURL"));
            List<AdaptationSet> sets = new ArrayList<>();
            int setIndex = 0;
            for (Element set : children(period, "AdaptationSet")) {
                sets.add(parseAdaptationSet(set, setIndex++, periodBase));
            }
            long startMs = durationMs(period.getAttribute("start"));
            periods.add(new Period(period.getAttribute("id"), startMs == C.TIME_UNSET ? 0 : startMs, sets));
        }
        return new DashManifest(availabilityStartMs, durationMs, dynamic, delayMs, periods);
    }

    private AdaptationSet parseAdaptationSet(Element set, int index, String base) {
        String setBase = resolve(base, childText(set, "BaseURL"));
        String mimeType = set.getAttribute("mimeType");
        String contentType = set.getAttribute("contentType");
        List<DrmInitData.SchemeData> schemeDatas = protections(set);
        List<Representation> representations = new ArrayList<>();
        String lang = set.getAttribute("lang");
        for (Element rep : children(set, "Representation")) {
            String repMime = !rep.getAttribute("mimeType").isEmpty() ? rep.getAttribute("mimeType") : mimeType;
            if (contentType.isEmpty() && !repMime.isEmpty()) {
                contentType = repMime.substring(0, repMime.indexOf('/') > 0 ? repMime.indexOf('/') : repMime.length());
            }
            String codecs = !rep.getAttribute("codecs").isEmpty() ? rep.getAttribute("codecs") : set.getAttribute("codecs");
            List<DrmInitData.SchemeData> repSchemes = new ArrayList<>(schemeDatas);
            repSchemes.addAll(protections(rep));
            DrmInitData drmInitData = repSchemes.isEmpty() ? null
                    : new DrmInitData(repSchemes.toArray(new DrmInitData.SchemeData[repSchemes.size()]));
            String id = rep.getAttribute("id");
            int bandwidth = intAttr(rep, "bandwidth");
            Format format = new Format(id, repMime, null, codecs.isEmpty() ? null : codecs, bandwidth,
                    intAttr(rep, "width"), intAttr(rep, "height"), frameRate(rep.getAttribute("frameRate")),
                    Format.NO_VALUE, lang.isEmpty() ? null : lang, drmInitData, null);
            String repBase = resolve(setBase, childText(rep, "BaseURL"));
            representations.add(new Representation(id + "." + bandwidth, format, repBase, initialization(set, rep, id, bandwidth)));
        }
        int type = "video".equals(contentType) ? C.TRACK_TYPE_VIDEO
                : "audio".equals(contentType) ? C.TRACK_TYPE_AUDIO
                : "text".equals(contentType) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
        return new AdaptationSet(set.getAttribute("id").isEmpty() ? index : Integer.parseInt(set.getAttribute("id")), type, representations);
    }

    private static RangedUri initialization(Element set, Element rep, String id, int bandwidth) {
        for (Element holder : new Element[]{rep, set}) {
            Element segmentBase = child(holder, "SegmentBase");
            if (segmentBase != null) {
                Element init = child(segmentBase, "Initialization");
                if (init != null) {
                    String range = init.getAttribute("range");
                    long start = 0;
                    long length = C.LENGTH_UNSET;
                    if (!range.isEmpty()) {
                        String[] parts = range.split("-");
                        start = Long.parseLong(parts[0]);
                        length = Long.parseLong(parts[1]) - start + 1;
                    }
                    return new RangedUri(init.getAttribute("sourceURL"), start, length);
                }
            }
            Element template = child(holder, "SegmentTemplate");
            if (template != null && !template.getAttribute("initialization").isEmpty()) {
                String url = template.getAttribute("initialization")
                        .replace("$RepresentationID$", id).replace("$Bandwidth$", String.valueOf(bandwidth));
                return new RangedUri(url, 0, C.LENGTH_UNSET);
            }
        }
        return null;
    }

    private static List<DrmInitData.SchemeData> protections(Element parent) {
        List<DrmInitData.SchemeData> result = new ArrayList<>();
        for (Element cp : children(parent, "ContentProtection")) {
            String scheme = cp.getAttribute("schemeIdUri").toLowerCase();
            if (!scheme.startsWith("urn:uuid:")) {
                continue;
            }
            UUID uuid = UUID.fromString(scheme.substring("urn:uuid:".length()));
            String pssh = childText(cp, "pssh");
            if (pssh != null) {
                result.add(new DrmInitData.SchemeData(uuid, "video/mp4", Base64.decode(pssh.trim(), Base64.DEFAULT)));
            }
        }
        return result;
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Element child(Element parent, String localName) {
        List<Element> c = children(parent, localName);
        return c.isEmpty() ? null : c.get(0);
    }

    private static String childText(Element parent, String localName) {
        Element c = child(parent, localName);
        return c != null ? c.getTextContent().trim() : null;
    }

    private static String resolve(String base, String relative) {
        if (relative == null || relative.isEmpty()) {
            return base;
        }
        if (base == null || base.isEmpty()) {
            return relative;
        }
        return URI.create(base).resolve(relative).toString();
    }

    private static int intAttr(Element e, String name) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? Format.NO_VALUE : Integer.parseInt(v);
    }

    private static float frameRate(String v) {
        if (v.isEmpty()) {
            return Format.NO_VALUE;
        }
        String[] parts = v.split("/");
        return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(v);
    }

    static long durationMs(String value) {
        if (value == null || value.isEmpty()) {
            return C.TIME_UNSET;
        }
        Matcher m = DURATION.matcher(value);
        if (!m.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        seconds += m.group(4) != null ? Double.parseDouble(m.group(4)) * 86400 : 0;
        seconds += m.group(5) != null ? Double.parseDouble(m.group(5)) * 3600 : 0;
        seconds += m.group(6) != null ? Double.parseDouble(m.group(6)) * 60 : 0;
        seconds += m.group(7) != null ? Double.parseDouble(m.group(7)) : 0;
        return (long) (seconds * 1000) * (m.group(1) != null ? -1 : 1);
    }
}
