/*
 * Wraps a CarouselLayout as a RecyclerView item so a list can show the carousel; reload forwards
 * to the layout's own reload.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class CarouselHolder extends RecyclerView.ViewHolder {

    private final CarouselLayout view;

    private CarouselHolder(CarouselLayout view) {
        super(view);
        this.view = view;
    }

    public static CarouselHolder newInstance(Activity context, ViewGroup parent) {
        CarouselLayout layout = CarouselLayout.newInstance(context, parent);
        return new CarouselHolder(layout);
    }

    public void reload() {
        view.reload();
    }

}
