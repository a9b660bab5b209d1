// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): one ad of a slot; times in seconds.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface IAdInstance {
    int getAdId();

    double getPlayheadTime();

    double getDuration();

    ICreativeRendition getActiveCreativeRendition();

    List<String> getEventCallbackURLs(String eventName, String eventType);

    void pause();

    void resume();
}
