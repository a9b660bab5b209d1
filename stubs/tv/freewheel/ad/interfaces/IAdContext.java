// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): one ad request and the slots it answered.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    IConstants getConstants();

    void loadExtension(String name);

    void setParameter(String name, String value, IConstants.ParameterLevel level);

    void setActivity(Activity activity);

    Activity getActivity();

    void registerVideoDisplayBase(ViewGroup base);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    void setVideoState(IConstants.VideoState state);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass positionClass);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getTemporalSlots();

    void dispose();
}
