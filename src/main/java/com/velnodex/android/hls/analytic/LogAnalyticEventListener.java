package com.velnodex.android.hls.analytic;

import android.util.Log;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.Creative;
import com.velnodex.android.hls.analytic.advert.HtmlResource;
import com.velnodex.android.hls.analytic.advert.IframeResource;
import com.velnodex.android.hls.analytic.advert.NonLinearCreative;
import com.velnodex.android.hls.analytic.advert.Resource;
import com.velnodex.android.hls.analytic.advert.StaticResource;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.hls.analytic.advert.VideoClicks;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

import java.util.List;

/**
 * The LogAnalyticEventListener is a simple event listener implementation which will write the analytic event, or timeline update
 * information out to the Android log.
 * <p>By default the listener will just write out a small event message, however if timeline update information is enabled then the vmap
 * and advert details can be written out if required.
 */
public class LogAnalyticEventListener implements AnalyticEventListener {
	
	/** Flag indicating whether timeline update vast output is to be written out to the Android log. */
	private boolean mReportRawVast = false;
	
	/** Flag indicating whether timeline update vmap output is to be written out to the Android log. */
	private boolean mReportRawVmap = false;
	
	/** Flag indicating whether timeline update advert output is to be written out to the Android log. */
	private boolean mReportAdvertDetails = false;

	/**
	 * Flag indicating whether timeline update advert output is to be written out to the Android log.
	 * @return True if timeline update advert output is to be written out to the Android log.
	 */
	public boolean isReportAdvertDetails() {
		return mReportAdvertDetails;
	}

	/**
	 * Setter for flag which controls timeline update advert output being written out to the Android log.
	 * @param reportAdvertDetails True if timeline update advert output is to be written out to the Android log.
	 */
	public LogAnalyticEventListener reportAdvertDetails(boolean reportAdvertDetails) {
		mReportAdvertDetails = reportAdvertDetails;
		
		// Returning this lets all three report flags be set in one chained expression.
		return this;
	}

	/**
	 * Flag indicating whether timeline update vmap output is to be written out to the Android log.
	 * @return True if timeline update vmap output is to be written out to the Android log.
	 */
	public boolean isReportRawVmap() {
		return mReportRawVmap;
	}

	/**
	 * Setter for flag which controls timeline update vmap output being written out to the Android log.
	 * @param reportRawVmap True if timeline update vmap output is to be written out to the Android log.
	 */
	public LogAnalyticEventListener reportRawVmap(boolean reportRawVmap) {
		mReportRawVmap = reportRawVmap;
		
		return this;
	}

	/**
	 * Flag indicating whether timeline update vast output is to be written out to the Android log.
	 * @return True if timeline update vast output is to be written out to the Android log.
	 */
	public boolean isReportRawVast() {
		return mReportRawVast;
	}

	/**
	 * Setter for flag which controls timeline update vast output being written out to the Android log.
	 * @param reportRawVast True if timeline update vast output is to be written out to the Android log.
	 */
	public LogAnalyticEventListener reportRawVast(boolean reportRawVast) {
		mReportRawVast = reportRawVast;
		
		return this;
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onAdvertBreakEnd(AdBreak adBreak) {
	    
		// The break is never read, so a null break is accepted here too.
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onAdvertBreakEnd - Called");
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onAdvertBreakStart(AdBreak adBreak) {
		
		// A null break stands for a pending break whose duration is not yet known. It is logged
		// rather than rejected.
		if (adBreak != null) {
		    
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.onAdvertBreakStart - Called, duration: " + adBreak.getDuration()); 
		}
		else {
		    
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.onAdvertBreakStart - Called, pending break"); 
		}		
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onAdvertEnd(Advert advert) {
		
		// The advert must not be null, because its id is read unchecked.
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onAdvertEnd - Called, advert: " + advert.getId());
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onAdvertStart(Advert advert) {
		
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onAdvertStart - Called, advert: " + advert.getId());
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onTimelineUpdateReceived(VmapPayload vmap) {
		
		// The vmap must not be null. The duration line is always written before the optional raw
		// and advert output.
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onTimelineUpdateReceived - new duration: " + vmap.getStreamDuration());
		
		if (mReportRawVmap == true) {
		    
			// replaceAll takes a regex, and "><" matches literally. It puts each tag on its own
			// line, so "<a><b/></a>" is logged as three lines. The raw payload must not be null.
			String raw = vmap.getRaw().replaceAll("><", ">\n<");

			for (String line : raw.split("\n")) {
			    
				Log.d(Constant.getLogTag(), "LogAnalyticEventListener.onTimelineUpdateReceived - " + line);
			}
		}
		
		if (mReportAdvertDetails == true) {
			
			// Each break is logged before its adverts, so the log reads break by break.
			for (AdBreak adBreak : vmap.getAdBreaks()) {
			    
		    	Log.i(
		    			Constant.getLogTag(), 
		    			"LogAnalyticEventListener.onTimelineUpdateReceived - Adbreak start: " + adBreak.getStartMillis() + " duration: " + adBreak.getDuration());
		    
				logAdvertData (adBreak.getAdverts());
		    }
		}
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onTrackingUrlCalled(Advert advert, String trackingType, String trackingUrl) {
		
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onTrackingUrlCalled - Called, advert: " + advert.getId() + ", type: " + trackingType + ", url: " + trackingUrl);
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onVastReceived(VastPayload vast) {
		
		Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onVastReceived - Called");
		
		if (mReportRawVast == true) {
		    
			// The same splitting as the vmap path, but these lines go out at info rather than
			// debug level.
			String raw = vast.getRaw().replaceAll("><", ">\n<");
	
			for (String line : raw.split("\n")) {
			    
				Log.i(Constant.getLogTag(), "LogAnalyticEventListener.onVastReceived - " + line);
			}
		}
	    
		if (mReportAdvertDetails == true) {
	    	
			logAdvertData (vast.getAdverts());
	    }
	}

	/**
	 * Utility method which writes out advert details to the Android log.
	 * 
	 * @param adverts The adverts to be written out.
	 */
	private void logAdvertData(List<Advert> adverts) {
		
		/*
		 * Parse all the adverts
		 */
		for (Advert advert : adverts) {
		    
			//
			// Log advert values
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert id: " + advert.getId());
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert duration: " + advert.getDuration());
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert start: " + advert.getStartMillis());
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert Velnodex id: " + advert.getVelnodexId());
			//
			// Log linear creative values
			Creative linearCreative = advert.getLinearCreative();
			// Every advert must have a linear creative. A null one throws here, before its
			// impressions and tracking URLs are logged.
			Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Linear creative id: " + linearCreative.getId());
			
			//
			// Log impressions
			TrackingReport impressions = advert.getImpressions();  
			// A missing impression report gives one "no impressions" line instead of an empty
			// loop.
			if (impressions != null) {
				
				for (String impression : impressions.getTrackingUrls()) {
		    		
					Log.d(
							Constant.getLogTag(), 
							"LogAnalyticEventListener.logAdvertData - Advert: " + advert.getId() + ", type: impression, url:" + impression);
				}
			}
			else {
				
				Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert: " + advert.getId() + ", no impressions");
			}
			
			// Each value of the tracking schedule is used as an event type to look up reports. A
			// type that appears more than once has its URLs logged once per appearance.
			for (String eventType : advert.getTrackingSchedule().values()) {
				
				for (TrackingReport report : advert.getTrackingReports(eventType)) {
					
					for (String url : report.getTrackingUrls()) {
		    			
				        Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Advert: " + advert.getId() + ", type: " + eventType + ", url: " + url);
					}
				}
			}
			
			//
			// Log video click through 
			VideoClicks videoClicks = linearCreative.getVideoClicks();
			// Click-through is optional, so an absent one is skipped silently.
			if (videoClicks != null) {
				
				Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Linear creative click through: " + videoClicks.getClickThroughUrl());
			}
			
			//
			// Log non-linear creative resources
			for (NonLinearCreative creative : advert.getNonLinearCreatives()) {
			    
				Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Non-linear creative id: " + creative.getId());
				
				// Non-linear click-throughs are optional in the same way as the linear one.
				if (creative.getVideoClicks() != null) {
					
					Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Non-linear creative click through: " + creative.getVideoClicks().getClickThroughUrl());
				}
				
				Resource resource = creative.getResource();
				
				// A null resource, or a subtype other than the three below, logs nothing for this
				// creative.
				if (resource != null) {
					
					if (resource instanceof StaticResource) {
					    
						StaticResource staticResource = (StaticResource) resource;
						Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Non-linear creative static resource: " + staticResource.getCreativeType() + " " + staticResource.getUrl());
					}
					else if (resource instanceof IframeResource) {
					    
						IframeResource iframeResource = (IframeResource) resource;
						Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Non-linear creative iFrame resource: " + iframeResource.getUrl());
					}
					else if (resource instanceof HtmlResource) {
					    
						HtmlResource htmlResource = (HtmlResource) resource;
						// The label closes the parenthesis opened in the message, giving "HTML
						// resource( encoded):<data>".
						String compression = htmlResource.isEncoded()==true? "encoded):" : "unencoded):";
						Log.d(Constant.getLogTag(), "LogAnalyticEventListener.logAdvertData - Non-linear creative HTML resource( " + compression + htmlResource.getStringData());
					}
				}
			}
		}
	}
	
}
