/*
 * Describes an app module: its id, the program and series ids it relates to, and whether its
 * availability also follows ExtraAppConfigManager (listensToApi). It also gives where it may be
 * shown, its widget container, and an ExtraAppSpec bound to it through bindAppSpec.
 */
package co.selrania.android.medi.core.apps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.core.apps.model.AppWidgetContainer;
import co.selrania.android.medi.tv.releases.ExtraAppSpec;

public interface AppModule {

    @Nullable
    ExtraAppSpec getExtraAppSpec();
    void bindAppSpec(@NonNull ExtraAppSpec appSpec);

    String getId();
    String[] getRelatedProgramIds();
    String[] getRelatedSeriesIds();
    boolean listensToApi();

    boolean isEnabled();
    boolean showInAppsList();
    boolean showOnProgramDetail();
    boolean showOnVideoplayer();

    AppWidgetContainer getWidgetContainer();
}
