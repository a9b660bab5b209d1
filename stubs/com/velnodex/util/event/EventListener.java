// Stand-in for the ad-insertion SDK's event listener (com.velnodex.util.event, not served by any
// registry).
package com.velnodex.util.event;

public interface EventListener<T> {
    void handle(Event<T> event);
}
