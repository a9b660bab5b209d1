package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.advert.AdBreak;

import java.util.Collections;
import java.util.List;

/**
 * Holds one parsed VMAP response. Equality and hash use only the raw text, so the break list and
 * session fields never affect comparison.
 */
public class VmapPayload {

	// VARIABLES

	private List<AdBreak> mAdBreaks;
	private String mHostNode;
	private String mHostSuffix;
	private String mSessionIdentifier;
	/**
	 * Milliseconds held in an int, so the maximum is about 24.8 days (2,147,483,647 ms).
	 */
	private int mStreamDuration;
	private String mRaw;

	// CONSTRUCTORS

	/**
	 * Create a {@link VmapPayload} from a byte array and the component elements
	 * parsed from it.
	 * 
	 * @param adBreaks
	 *            An instance of {@link java.util.List} containing
	 *            {@link AdBreak} objects.
	 * @param sessionIdentifier
	 *            The parsed session identifier
	 * @param streamDuration
	 *            The stream's total duration including adverts, in milliseconds
	 * @param hostNode
	 *            The session hosting node
	 * @param hostSuffix
	 *            The session hosting suffix
	 * @param raw
	 *            The byte array from which the adverts were parsed
	 */
	public VmapPayload(List<AdBreak> adBreaks, String sessionIdentifier,
			int streamDuration, String hostNode, String hostSuffix, byte[] raw) {
		// The bytes are decoded with the platform default charset.
		this(adBreaks, sessionIdentifier, streamDuration, hostNode,
				hostSuffix, new String(raw));
	}

	/**
	 * Create a {@link VmapPayload} from a string and the component elements
	 * parsed from it.
	 * 
	 * @param adBreaks
	 *            An instance of {@link java.util.List} containing
	 *            {@link AdBreak} objects.
	 * @param sessionIdentifier
	 *            The parsed session identifier
	 * @param streamDuration
	 *            The stream's total duration including adverts, in milliseconds
	 * @param hostNode
	 *            The session hosting node
	 * @param hostSuffix
	 *            The session hosting suffix
	 * @param raw
	 *            The string representation of the VMAP XML
	 */
	public VmapPayload(List<AdBreak> adBreaks, String sessionIdentifier,
			int streamDuration, String hostNode, String hostSuffix, String raw) {
		// A null list becomes an empty list. Otherwise the caller's list is wrapped in a read-only
		// view, so getAdBreaks can never be used to modify it.
		mAdBreaks = adBreaks == null ? Collections.<AdBreak> emptyList()
				: Collections.unmodifiableList(adBreaks);
		mSessionIdentifier = sessionIdentifier;
		mStreamDuration = streamDuration;
		mHostNode = hostNode;
		mHostSuffix = hostSuffix;
		mRaw = raw;
	}

	// OVERRIDES & INTERFACES

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		VmapPayload payload = (VmapPayload) obj;
		// Payloads with null raw text are equal only to each other.
		if (mRaw == null) {
			if (payload.mRaw != null)
				return false;
		} else if (!mRaw.equals(payload.mRaw)) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only mRaw, so it stays consistent with equals.
		result = prime * result + ((mRaw == null) ? 0 : mRaw.hashCode());
		return result;
	}

	// GETTERS & SETTERS

	/**
	 * @return A collection of adbreaks contained within this payload
	 */
	public List<AdBreak> getAdBreaks() {
		return mAdBreaks;
	}

	/**
	 * @return The session hosting node
	 */
	public String getHostNode() {
		return mHostNode;
	}

	/**
	 * @return The session hosting suffix
	 */
	public String getHostSuffix() {
		return mHostSuffix;
	}

	/**
	 * @return The parsed cached response
	 */
	public String getRaw() {
		return mRaw;
	}

	/**
	 * @return the session identifier parsed from the response
	 */
	public String getSessionIdentifier() {
		return mSessionIdentifier;
	}

	/**
	 * @return the stream's total duration including adverts, in milliseconds
	 */
	public int getStreamDuration() {
		return mStreamDuration;
	}
}
