// Stand-in for the audience-measurement SDK (com.gemius.sdk.stream, not served by any registry):
// the description of a programme, kept to be logged.
package com.gemius.sdk.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProgramData {
    public enum ProgramType { VIDEO }

    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public void setName(String name) {
        mValues.put("name", name);
    }

    public void setDuration(Integer duration) {
        mValues.put("duration", duration);
    }

    public void setProgramType(ProgramType type) {
        mValues.put("programType", type);
    }

    public void setSeries(String series) {
        mValues.put("series", series);
    }

    public void addCustomParameter(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
