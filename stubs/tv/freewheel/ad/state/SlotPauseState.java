// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the state of a paused slot.
package tv.freewheel.ad.state;

public class SlotPauseState extends SlotState {
    public SlotPauseState() {
        super("paused");
    }
}
