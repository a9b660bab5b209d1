package com.velnodex.android.hls.analytic;

/**
 * Generic SDK constant definitions that do not require configuration.
 */
public class Constant {

	/** If set this enables more verbose Logging. */ 
	private static final boolean VERBOSE_TAG = true; 
	
	/** Tolerance in milliseconds for cue point events. */
	public static final int EVENT_CUEPOINT_TOL = 10;
	
	/** Internal threshold at which the system triggers a heartbeat event in milliseconds. */
	public static final int HEARTBEAT_RANGE = 1000;
	
	/** Number of milliseconds before an inferred advert end is announced. */
	public static final int ADVERT_END_DELAY_MILLIS = 7000;

	/** Number of milliseconds before an advert break end is announced. */
	public static final int ADVERT_BREAK_END_DELAY_MILLIS = ADVERT_END_DELAY_MILLIS + 1000;

	/** Private constructor to prevent instantiation. */
	private Constant() {
		super();
	}
	
	/**
	 * Utility method provide standardised Log tag across the SDK.
	 * @return Log tag string.
	 */
	public static String getLogTag() {
        
		// VERBOSE_TAG is a constant true, so only this branch runs as the class stands.
		if (VERBOSE_TAG == true) {
	        // Every call captures the whole stack, so each log line pays for a Throwable.
	        Throwable exc = new Throwable().fillInStackTrace();
	        StackTraceElement[] stackTrace = exc.getStackTrace();
	        StringBuilder sb = new StringBuilder(1024);
			
	        sb.append("YoAdManagement:");
	        // Index 0 is getLogTag itself, so index 1 is its caller. A call from onAdvertEnd gives
	        // a tag like "YoAdManagement:LogAnalyticEventListener.java:onAdvertEnd:206".
	        sb.append(stackTrace[1].getFileName());
	        sb.append(':');
	        sb.append(stackTrace[1].getMethodName());
	        sb.append(':');
	        sb.append(stackTrace[1].getLineNumber());
	        
	        return sb.toString();
		}
		else {
			return "YoAdManagement";
		}
	}
}
