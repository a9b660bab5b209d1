/*
 * Turns VMAP bytes into a VmapPayload in two passes. A SAX handler collects one ad break per
 * closing break element, plus the stream's host node, suffix, identifier and duration. The raw
 * text is then split on closing break tags to copy each break's inner VAST data onto the matching
 * break, by position. A null result means rejection: a host suffix with no host node, a zero
 * duration, or any error thrown during parsing.
 */
package com.velnodex.android.xml;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.Constant;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VmapParser {

	public static VmapPayload parse(final byte[] bytes) {

		final ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Turning off external entity resolution is best effort; if the parser rejects either
			// feature, parsing goes on with that parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Feature not supported by this parser
		}

		try {
			final SAXParser parser = factory.newSAXParser();

			final VmapHandler handler = new VmapHandler();
			parser.parse(stream, handler);

			// A suffix given without a domain is treated as unusable; both empty passes this
			// check.
			if (TextUtils.isEmpty(handler.getHostNode())
					&& !TextUtils.isEmpty(handler.getHostSuffix())) {
				YoLog.e(Constant.getLogTag(),
						"Event Playlist may not exist.");
				return null;
			}

			// Check Stream.duration attribute has been set
			if (handler.getStreamDuration() == 0) {
				// Zero covers both a missing duration attribute and one that converts to 0 ms.
				YoLog.e(Constant.getLogTag(),
						"Stream duration is zero.");
				return null;
			}

			// Extract the raw VASTAdData content of each ad break from the
			// original text, in break order
			final String[] breaks = new String(bytes).split("</vmap:AdBreak>");
			// Index of the next text segment; break i only ever reads segment i.
			int count = 0;
			for (AdBreak adBreak : handler.getAdBreaks()) {
				// The loop runs exactly once because index starts at count-1 after the increment.
				// With breaks A, B, C and segment 1 lacking VAST tags, B gets no bytes and C still
				// reads segment 2.
				for (int index = count++; index < count && index < breaks.length; index++) {
					String token = breaks[index];
					final String startToken = "<vmap:VASTAdData>";
					int startIndex = token.indexOf(startToken);
					if (startIndex == -1) {
						continue;
					}
					String endToken = "</vmap:VASTAdData>";
					int endIndex = token.indexOf(endToken);
					if (endIndex == -1) {
						continue;
					}
					// Takes the text between the first opening and first closing tag of the
					// segment, unparsed, and re-encodes it with the default charset.
					adBreak.setVastBytes(token
							.substring(startIndex + startToken.length(),
									endIndex).getBytes());
					count = index + 1;
					break;
				}
			}

			// LOG SUMMARY VMAP PARSING
			if ((YoLog.DEBUG_FLAGS & 64) > 0) {
				// The summary is built only when debug bit 64 is set, so the toString calls are
				// skipped otherwise.
				YoLog.d(64,
						Constant.getLogTag(),
						"\n--------------- VMAP PARSING SUMMARY ---------------");
				for (AdBreak adBreak : handler.getAdBreaks()) {
					YoLog.d(64,
							Constant.getLogTag(),
							adBreak.toString());
				}

				YoLog.d(64,
						Constant.getLogTag(),
						"Stream duration:"
								+ handler.getStreamDuration()
								+ "ms\n");

				YoLog.d(64,
						Constant.getLogTag(),
						"--------------- END PARSING SUMMARY ----------------\n");
			}

			// The original bytes are kept so VmapPayload equality compares whole documents between
			// polls.
			return new VmapPayload(handler.getAdBreaks(),
					handler.getSessionIdentifier(),
					handler.getStreamDuration(), handler.getHostNode(),
					handler.getHostSuffix(), bytes);

		} catch (Throwable t) {
			// Throwable is caught, so runtime errors and SAX errors alike end as null.
			YoLog.e(com.velnodex.util.Constant.getLogTag(),
					"Failed to parse VMAP", t);
			return null;
		}
	}

	/**
	 * Collects one AdBreak per closing vmap:AdBreak, in document order, along with the
	 * velnodex:Stream attributes.
	 */
	private static class VmapHandler extends DefaultHandler {

		// VARIABLES
		private final List<AdBreak> mAdBreaks = new ArrayList<AdBreak>();
		/**
		 * Start and duration are overwritten by each new element but never reset, so a break with
		 * no duration element reuses the previous break's duration.
		 */
		private long mBreakStart;
		private int mBreakDuration;
		private int mStreamDuration;
		private String mHostNode;
		private String mHostSuffix;
		private String mSessionIdentifier;

		// PUBLIC FUNCTIONS

		int getAdBreakCount() {
			return mAdBreaks.size();
		}

		// GETTERS & SETTERS

		public List<AdBreak> getAdBreaks() {
			return mAdBreaks;
		}

		public String getHostNode() {
			return mHostNode;
		}

		public String getHostSuffix() {
			return mHostSuffix;
		}

		public String getSessionIdentifier() {
			return mSessionIdentifier;
		}

		public int getStreamDuration() {
			return mStreamDuration;
		}

		@Override
		public void startElement(String namespaceUri, String localName,
				String qName, Attributes atts) throws SAXException {

			super.startElement(namespaceUri, localName, qName, atts);

			// Names are matched case-insensitively but with these literal prefixes, so other
			// namespace prefixes are not recognised.
			if (qName.equalsIgnoreCase("velnodex:Stream")) {
				mHostNode = atts.getValue("urlDomain");
				mHostSuffix = atts.getValue("urlSuffix");
				mSessionIdentifier = atts.getValue("id");
				final String timeOffset = atts.getValue("duration");
				if (!TextUtils.isEmpty(timeOffset)) {
					mStreamDuration = ConversionUtils
							.timeStringtoMillis(timeOffset);
				}
			} else if (qName.equalsIgnoreCase("vmap:AdBreak")) {
				final String timeOffset = atts.getValue("timeOffset");
				mBreakStart = ConversionUtils.timeStringtoMillis(timeOffset);
			} else if (qName.equalsIgnoreCase("velnodex:AdBreak")) {
				final String duration = atts.getValue("duration");
				mBreakDuration = ConversionUtils.timeStringtoMillis(duration);
			}

		}

		@Override
		public void endElement(final String namespaceUri,
				final String localName, final String qName)
				throws SAXException {
			super.endElement(namespaceUri, localName, qName);

			if (qName.equalsIgnoreCase("vmap:AdBreak")) {

				// Each break is built when its element closes, from the latest start and duration
				// seen.
				final AdBreak scte35 = new AdBreak(mBreakStart, mBreakDuration);
				mAdBreaks.add(scte35);
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text content is not collected here; parse takes the VAST data from the raw string
			// instead.
			super.characters(ch, start, length);
		}

	}
}
