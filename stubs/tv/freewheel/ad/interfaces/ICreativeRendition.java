// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the rendition an ad plays.
package tv.freewheel.ad.interfaces;

public interface ICreativeRendition {
    int getId();

    String getBaseUnit();
}
