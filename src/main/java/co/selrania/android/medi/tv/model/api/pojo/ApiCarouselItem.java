/*
 * Turns a carousel entry from the API into a CarouselItem. It supports two image layouts: a newer
 * one with a ready ImageMap under images.app, and an older one with a single mobile image string.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.CarouselItem;

import com.google.gson.annotations.SerializedName;

public class ApiCarouselItem {

    public CarouselItem toCarouselItem() {
        // The layout is chosen by whether images.app is present. Otherwise the mobile image is
        // wrapped under the key full, or null when images is absent. weight must be a decimal
        // integer string, or Integer.parseInt throws NumberFormatException.
        if (null != images && null != images.app) {
            // new structure
            CarouselItem ret = new CarouselItem();
            ret.setId(id);
            ret.setTitle(title);
            ret.setWeight(Integer.parseInt(weight, 10));
            ret.setUri(mobileUri);

            ret.setImage(images.app);

            return ret;
        }
        else{
            // old structure
            CarouselItem ret = new CarouselItem();
            ret.setId(id);
            ret.setTitle(title);
            ret.setWeight(Integer.parseInt(weight, 10));
            ret.setUri(mobileUri);

            ret.setImage(new ImageMap() {{
                put("full", null != images ? images.mobile : null);
            }});

            return ret;
        }

    }


    private String id;
    private String title;
    private String weight;
    private Image images;

    public class Image {
        String mobile;
        String tablet;

        ImageMap app;
    }

    @SerializedName("mobile_uri")
    private String mobileUri;

    @SerializedName("tablet_uri")
    private String tabletUri;
}
