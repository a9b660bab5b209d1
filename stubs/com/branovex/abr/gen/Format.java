// Stand-in for com.branovex.abr.gen.Format (a quality as the SDK's common ABR library sees it): only the members that the first-commit files call.
package com.branovex.abr.gen;

public class Format {
    int bitrate;
    int width;
    int height;

    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
}
