package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.advert.Advert;

import java.util.Collections;
import java.util.List;

/**
 * Holds the adverts parsed from one VAST response. Equality and hash use only the raw text, never
 * the advert list.
 */
public class VastPayload {

    // VARIABLES

    private List<Advert> mAdverts;
    private String mRaw;

    // CONSTRUCTORS
    
    /**
     * Create a {@link VastPayload} with a list of parsed adverts and the original byte array.
     * 
     * @param adverts   An instance of {@link java.util.List} containing {@link Advert} objects.
     * @param raw       The byte array from which the adverts were parsed
     */
    public VastPayload(List<Advert> adverts, byte [] raw)
    {
        // The bytes are decoded with the platform default charset.
        this(adverts, new String(raw));
    }
    
    /**
     * Create a {@link VastPayload} with a list of parsed adverts and a string representation of the VAST.
     * 
     * @param adverts   An instance of {@link java.util.List} containing {@link Advert} objects.
     * @param raw       The string representation of the VAST XML
     */
    public VastPayload(List<Advert> adverts, String raw)
    {
        // A null list becomes an empty list. Otherwise the caller's list is wrapped in a read-only
        // view, so getAdverts can never be used to modify it.
        mAdverts = adverts == null ? Collections.<Advert> emptyList() : Collections.unmodifiableList(adverts);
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
    	
    	VastPayload payload = (VastPayload)obj;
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
     * @return The parsed list of adverts for this break
     */
    public List<Advert> getAdverts()
    {
        return mAdverts;
    }
    
    /**
     * @return The parsed cached response
     */
    public String getRaw()
    {
        return mRaw;
    }

}
