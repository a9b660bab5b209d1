// Stand-in for com.branovex.android.player.models.SubtitleTrack (a subtitle track of the player model): only the members that the first-commit files call.
package com.branovex.android.player.models;

public final class SubtitleTrack extends Track {
    private String url;
    private String mimeType;
    private String language;
    private String name;
    private boolean sideloaded;

    public String getId() {
        return url;
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSideloaded() { return sideloaded; }
    public void setSideloaded(boolean sideloaded) { this.sideloaded = sideloaded; }
}
