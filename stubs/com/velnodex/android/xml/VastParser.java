// Stand-in for the ad-insertion SDK's VAST parser (com.velnodex.android.xml, not served by any
// registry): reads the inline adverts of a VAST document into Adverts: id (the Ad's velnodex:id
// attribute is its velnodex id, else the Ad id), duration in milliseconds, the linear creative
// (media file, click-through, VPAID media as an interactive unit), non-linear creatives and their
// resources, impressions and tracking events (start/creativeView at 0, quartiles and complete from
// the duration, progress at its offset). An Ad with velnodex:filler="true" is a filler. Nothing is
// prefetched: the prefetch flags are only logged. Answers null when the bytes do not parse.
package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.Creative;
import com.velnodex.android.hls.analytic.advert.HtmlResource;
import com.velnodex.android.hls.analytic.advert.IframeResource;
import com.velnodex.android.hls.analytic.advert.NonLinearCreative;
import com.velnodex.android.hls.analytic.advert.Resource;
import com.velnodex.android.hls.analytic.advert.StaticResource;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.hls.analytic.advert.VideoClicks;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class VastParser {
    private VastParser() {
    }

    public static VastPayload parse(byte[] bytes, boolean prefetchStatics, boolean prefetchIFrames,
                                    boolean prefetchVPAID, Session.SessionProperties properties) {
        if (bytes == null) {
            return null;
        }
        YoLog.d(64, Constant.getLogTag(), "VAST parse, prefetch statics " + prefetchStatics + ", iframes "
                + prefetchIFrames + ", VPAID " + prefetchVPAID);
        try {
            Handler handler = new Handler();
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(bytes), handler);
            return new VastPayload(handler.mAdverts, bytes);
        } catch (Exception e) {
            YoLog.e(Constant.getLogTag(), "Failed to parse VAST", e);
            return null;
        }
    }

    private static String local(String qName) {
        int colon = qName.indexOf(':');
        return colon < 0 ? qName : qName.substring(colon + 1);
    }

    private static class Handler extends DefaultHandler {
        final List<Advert> mAdverts = new ArrayList<Advert>();
        private final StringBuilder mText = new StringBuilder();

        // The Ad being read
        private String mId;
        private String mVelnodexId;
        private boolean mFiller;
        private int mDuration;
        private String mLinearId;
        private String mAssetUri;
        private String mClickThrough;
        private boolean mInteractive;
        private List<String> mImpressions;
        private Map<String, List<String>> mTracking;
        private String mTrackingEvent;
        private String mProgressOffset;
        private List<NonLinearCreative> mNonLinears;
        private boolean mInLinear;
        private boolean mInNonLinear;
        private String mCreativeId;
        private String mNonLinearId;
        private String mNonLinearClick;
        private Resource mResource;
        private String mCreativeType;
        private String mMediaApi;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            mText.setLength(0);
            String name = local(qName);
            if (name.equals("Ad")) {
                mId = atts.getValue("id");
                mVelnodexId = atts.getValue("velnodex:id") != null ? atts.getValue("velnodex:id") : mId;
                mFiller = "true".equalsIgnoreCase(atts.getValue("velnodex:filler"));
                mDuration = 0;
                mLinearId = null;
                mAssetUri = null;
                mClickThrough = null;
                mInteractive = false;
                mImpressions = new ArrayList<String>();
                mTracking = new LinkedHashMap<String, List<String>>();
                mNonLinears = new ArrayList<NonLinearCreative>();
            } else if (name.equals("Creative")) {
                mCreativeId = atts.getValue("id");
            } else if (name.equals("Linear")) {
                mInLinear = true;
                mLinearId = mCreativeId;
            } else if (name.equals("NonLinear")) {
                mInNonLinear = true;
                mNonLinearId = atts.getValue("id");
                mNonLinearClick = null;
                mResource = null;
            } else if (name.equals("Tracking")) {
                mTrackingEvent = atts.getValue("event");
                mProgressOffset = atts.getValue("offset");
            } else if (name.equals("StaticResource")) {
                mCreativeType = atts.getValue("creativeType");
            } else if (name.equals("MediaFile")) {
                mMediaApi = atts.getValue("apiFramework");
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            mText.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String name = local(qName);
            String text = mText.toString().trim();
            mText.setLength(0);
            if (mImpressions == null) {
                return;
            }
            if (name.equals("Impression") && !text.isEmpty()) {
                mImpressions.add(text);
            } else if (name.equals("Duration") && mInLinear) {
                mDuration = ConversionUtils.timeStringtoMillis(text);
            } else if (name.equals("Tracking") && mTrackingEvent != null && !text.isEmpty()) {
                String type = "progress".equals(mTrackingEvent) && mProgressOffset != null
                        ? "progress-" + mProgressOffset : mTrackingEvent;
                List<String> urls = mTracking.get(type);
                if (urls == null) {
                    urls = new ArrayList<String>();
                    mTracking.put(type, urls);
                }
                urls.add(text);
            } else if (name.equals("ClickThrough") && mInLinear) {
                mClickThrough = text;
            } else if (name.equals("MediaFile") && mInLinear) {
                if ("VPAID".equalsIgnoreCase(mMediaApi)) {
                    mInteractive = true;
                }
                if (mAssetUri == null) {
                    mAssetUri = text;
                }
            } else if (name.equals("Linear")) {
                mInLinear = false;
            } else if (name.equals("StaticResource") && mInNonLinear) {
                mResource = new StaticResource(mCreativeType, text);
            } else if (name.equals("IFrameResource") && mInNonLinear) {
                mResource = new IframeResource(text);
            } else if (name.equals("HTMLResource") && mInNonLinear) {
                mResource = new HtmlResource(false, text);
            } else if (name.equals("NonLinearClickThrough") && mInNonLinear) {
                mNonLinearClick = text;
            } else if (name.equals("NonLinear")) {
                mInNonLinear = false;
                mNonLinears.add(new NonLinearCreative(mNonLinearId,
                        mNonLinearClick == null ? null : new VideoClicks(mNonLinearClick), mResource));
            } else if (name.equals("Ad")) {
                Map<String, Long> offsets = new LinkedHashMap<String, Long>();
                for (String type : mTracking.keySet()) {
                    Long offset = offset(type);
                    if (offset != null) {
                        offsets.put(type, offset);
                    }
                }
                mAdverts.add(new Advert(mId, mVelnodexId, mDuration, mFiller,
                        new Creative(mLinearId, mAssetUri, mClickThrough == null ? null : new VideoClicks(mClickThrough)),
                        mInteractive, mNonLinears, new TrackingReport(mImpressions), mTracking, offsets));
                mImpressions = null;
            }
        }

        private Long offset(String type) {
            if (type.equals("start") || type.equals("creativeView")) {
                return 0L;
            } else if (type.equals("firstQuartile")) {
                return mDuration / 4L;
            } else if (type.equals("midpoint")) {
                return mDuration / 2L;
            } else if (type.equals("thirdQuartile")) {
                return mDuration * 3L / 4L;
            } else if (type.equals("complete")) {
                return (long) mDuration;
            } else if (type.startsWith("progress-")) {
                return (long) ConversionUtils.timeStringtoMillis(type.substring("progress-".length()));
            }
            return null;
        }
    }
}
