/*
 * Describes what a playable video item must supply: display text, thumbnail and large image URLs,
 * identifiers, pre-roll ad settings, sign-in requirement, analytics title, creation date, duration
 * and type. The playback URL is not returned directly; it is handed to a UrlCallback.
 */
package be.zentevan.vtm.hetnieuws.core.model;

import android.support.annotation.Nullable;

public interface IVideo {

    @Nullable String getProgramName();
    String getTitle();
    String getImageThumbUrl();
    String getImageLargeUrl();
    String getBody();
    String getId();
    String getVideoId();
    @Nullable String getVideoNId();
    String getPrerollAdzone();
    interface UrlCallback {
        void videoUrlRetrieved(String videoUrl);
    }
    /**
     * The URL is passed to callback.videoUrlRetrieved instead of being returned, so callers must
     * handle it there.
     */
    void getVideoUrl(UrlCallback callback);

    boolean requiresSignIn();
    void setPrerollAdzone(String adZone);

    String getAnalyticsTitle();

    long getCreationDate();

    String getCmsId();

    int getVideoDuration();

    int getVideoType();

    boolean hasPreroll();
}
