package com.velnodex.android.hls.analytic.policy;

import com.velnodex.android.hls.analytic.advert.AdBreak;

import java.util.List;

/**
 * Contract for ad-interaction policy checks. Each check is evaluated at a stream time in
 * milliseconds against the full list of ad breaks, so an implementation must find the relevant
 * break itself. Most checks return a yes/no answer. canSkip instead returns an int bitmask, so
 * callers must test its bits rather than treat it as a boolean. willSeekTo returns a stream
 * position, not a permission: the caller seeks to the returned time, which may differ from the
 * requested one so that ad policy is followed. canClickThrough is the only check that also takes a
 * value, and that value must exactly match what the VAST declares as allowed. The three prefetch
 * checks take no time or break list, so their answer applies to the whole session rather than to a
 * point in the stream.
 */
public interface PolicyHandler {

    /**
     * Checks whether clickthrough can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param valueToCheckFor - the value that should be checked for, this being a String that must EXACTLY match
     *            what has been declared for allowed interaction within the VAST for the {@link Asset} one wishes
     *            to check interaction for
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canClickThrough(String valueToCheckFor, long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether collapse can be invoked for the given {@link Asset} for the given timeMillis and array of
     * {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canCollapseCreative(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether exitFullscreen can be invoked for the given {@link Asset} for the given timeMillis and array of
     * {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canExitFullScreen(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether expandCreative can be invoked for the given {@link Asset} for the given timeMillis and array of
     * {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canExpandCreative(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether goFullscreen can be invoked for the given {@link Asset} for the given timeMillis and array of
     * {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canGoFullScreen(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether mute can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canMute(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether pause can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canPause(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether rewind can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canRewind(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether seek can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canSeek(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether skip can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return an int bitmask detailing the permitted skip behaviour
     */
    public int canSkip(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether start can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canStart(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks whether stop can be invoked for the given {@link Asset} for the given timeMillis and array of {@link AdBreak}s
     * 
     * @param timeMillis - the current time in milliseconds of the {@link Asset} one wishes to check interaction for
     * @param adBreaks - a list of {@link AdBreak} objects that will be iterated upon to determine if the
     *            {@link Asset} for the given timeMillis has permitted the requested interaction
     * @return <code>true</code> if the requested interaction is permitted
     */
    public boolean canStop(long timeMillis, List<AdBreak> adBreaks);

    /**
     * Checks if ad resources should be prefetched
     * 
     * @return <code>true</code> if the asset resources are to be prefetched
     */
    public boolean shouldPrefetchNonLinearStaticResources();
	
	/**
	 * Checks if VPAID creatives should be prefetched 
	 * 
	 * @return <code>true</code> if interactive units are to be prefetched
	 */
	public boolean shouldPrefetchInteractiveUnits();

    /**
     * Checks if ad iFrames resources should be prefetched
     *
     * @return <code>true</code> if the iFrames resources are to be prefetched
     */
    public boolean shouldPrefetchIFrameResources();

    /**
     * Checks whether seeking should be allowed to a given position and returns the allowed seek position
     * 
     * @param currentStreamTime the current stream time
     * @param adBreaks the initialised array of adbreaks
     * @return the time to seek to in order to follow ad policy
     */
    public long willSeekTo(long currentStreamTime, List<AdBreak> adBreaks);

}
