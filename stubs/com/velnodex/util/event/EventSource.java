// Stand-in for the ad-insertion SDK's event source (com.velnodex.util.event, not served by any
// registry).
package com.velnodex.util.event;

import java.util.Collection;

public interface EventSource<T> {
    void addListener(EventListener<T> listener);

    void addAllListeners(Collection<EventListener<T>> listeners);

    void removeListener(EventListener<T> listener);

    void removeAllListeners();
}
