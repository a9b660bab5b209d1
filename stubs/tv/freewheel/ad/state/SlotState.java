// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the state of a slot.
package tv.freewheel.ad.state;

public class SlotState {
    private final String mName;

    public SlotState(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
