// Stand-in for the audience-measurement SDK (com.gemius.sdk.stream, not served by any registry):
// the details of one programme event, kept to be logged.
package com.gemius.sdk.stream;

public class EventProgramData {
    private Boolean mAutoPlay;
    private Integer mPartID;

    public void setAutoPlay(Boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setPartID(Integer partID) {
        mPartID = partID;
    }

    @Override
    public String toString() {
        return "{autoPlay=" + mAutoPlay + ", partID=" + mPartID + "}";
    }
}
