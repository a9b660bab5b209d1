// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): an ad slot; times in seconds.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface ISlot {
    List<IAdInstance> getAdInstances();

    double getTimePosition();

    double getTotalDuration();

    IConstants.TimePositionClass getSlotTimePositionClass();

    void play();

    void preload();

    void pause();

    void stop();

    void resume();
}
