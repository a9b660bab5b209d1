// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the SDK's names of parameters, ad units, events and
// event data keys, and its enums.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum ParameterLevel { OVERRIDE }

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    enum RequestMode { ON_DEMAND, LIVE }

    enum VideoState { STOPPED, PLAYING, PAUSED, COMPLETED }

    enum TimePositionClass { PREROLL, MIDROLL, POSTROLL }

    String PARAMETER_CLICK_DETECTION();

    String ADUNIT_PREROLL();

    String ADUNIT_MIDROLL();

    String ADUNIT_POSTROLL();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_IMPRESSION_END();

    String EVENT_SLOT_PRELOADED();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_CLICK();

    String EVENT_TYPE_CLICK();

    String INFO_KEY_AD_ID();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_SLOT_CUSTOM_ID();
}
