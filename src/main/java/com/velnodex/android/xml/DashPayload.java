/*
 * Holds one parsed session response: its identifier, original stream location, URL scheme, host
 * node and raw response text. Equality and hashCode look only at the raw text, so two payloads
 * with the same response text are equal even if their other fields differ, and two null texts also
 * count as equal. The scheme is read only by getAnalyticsUrl, which joins it with the host node
 * and identifier.
 */
package com.velnodex.android.xml;

public class DashPayload
{
    
    // VARIABLES

    private String mSessionIdentifier;
    private String mLocation;
    private String mScheme;
    private String mHostNode;
    private String mRaw;
    
    // CONSTRUCTORS
    
    public DashPayload(String id, String location, String scheme, String hostNode, byte [] raw)
    {
        // The bytes are decoded with the platform default charset, so equality of payloads built
        // from bytes depends on that decoding.
        this(id, location, scheme, hostNode, new String(raw));
    }
    
    public DashPayload(String id, String location, String scheme, String hostNode, String raw)
    {
        mScheme = scheme;
        mSessionIdentifier = id;
        mLocation = location;
        mHostNode = hostNode;
        mRaw = raw;
    }

    
    // OVERRIDES & INTERFACES
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
    	if(this == obj)
    		return true;
    	
    	if(obj == null)
    		return false;
    	
    	if(getClass() != obj.getClass())
    		return false;
    	
    	DashPayload payload = (DashPayload)obj;
    	if(mRaw == null)
    	{
    		if(payload.mRaw != null)
    			return false;
    	}
    	else if(!mRaw.equals(payload.mRaw))
    	{
    		return false;
    	}
    	
    	return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRaw == null) ? 0 : mRaw.hashCode());
        return result;
    }
    
    // GETTERS & SETTERS
    
    /**
     * @return the analytics server URL
     */
    public String getAnalyticsUrl()
    {
        return mScheme + mHostNode + "/csm/analytics;jsessionid=" + mSessionIdentifier;
    }

    /**
     * @return the session single hosting CDN node
     */
    public String getHostNode()
    {
        return mHostNode;
    }
    
    /**
     * @return the cached response
     */
    public String getRaw()
    {
        return mRaw;
    }

    /**
     * @return the session identifier
     */
    public String getSessionIdentifier()
    {
        return mSessionIdentifier;
    }
    
    /**
     * Gets the original stream location
     * 
     * @return the original stream location
     */
    public String getLocation()
    {
    	return mLocation;
    }

}
