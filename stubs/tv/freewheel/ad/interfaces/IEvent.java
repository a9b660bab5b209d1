// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): an ad event.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {
    String getType();

    Map<String, Object> getData();
}
