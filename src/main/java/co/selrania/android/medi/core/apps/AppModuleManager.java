/*
 * Picks the app modules to show from ModuleManager's modules. It filters by each module's own
 * enabled flag and, for modules whose listensToApi is true, by ExtraAppConfigManager. Lists can be
 * taken for all apps, for one program id, for comma-separated series ids, or for a Program that
 * combines both. linkAppSpec attaches an ExtraAppSpec to the module with the same id.
 */
package co.selrania.android.medi.core.apps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.modules.CoreModule;
import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.core.navigation.Navigateable;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.releases.ExtraAppConfigManager;
import co.selrania.android.medi.tv.releases.ExtraAppSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AppModuleManager {

    private ModuleManager mModuleManager;
    private ExtraAppConfigManager mExtraAppConfigManager;

    public AppModuleManager(@NonNull ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    public void setExtraAppConfigManager(@NonNull ExtraAppConfigManager extraAppConfigManager) {
        mExtraAppConfigManager = extraAppConfigManager;
    }

    @NonNull
    public List<AppModule> all() {
        return all(true);
    }

    @NonNull
    public List<AppModule> all(boolean applyConfigFilter) {
        List<AppModule> apps = new ArrayList<>();
        for (CoreModule module : mModuleManager.all()) {
            // Only modules that are both AppModule and Navigateable count here, unlike the program
            // and series lookups, which accept any AppModule.
            if (module instanceof AppModule && module instanceof Navigateable) {
                AppModule app = (AppModule) module;
                if (!app.isEnabled()) {
                    continue;
                }

                // The config manager is asked before applyConfigFilter is checked. So even
                // all(false) needs setExtraAppConfigManager called first whenever an enabled
                // module listens to the API; the flag only decides whether the answer is used.
                if (app.listensToApi() && !mExtraAppConfigManager.isEnabled(app.getId()) && applyConfigFilter) {
                    continue;
                }

                apps.add(app);
            }
        }
        return apps;
    }

    @NonNull
    public List<AppModule> allForProgram(@NonNull String programId) {
        List<AppModule> apps = new Vector<>();

        for (CoreModule module : mModuleManager.all()) {
            if (module instanceof AppModule) {
                AppModule app = (AppModule) module;
                if (!app.isEnabled()) {
                    continue;
                }

                boolean hasProgramId = false;

                // A null id array means no related programs. Here the config check always applies,
                // unlike in all(boolean).
                String[] relatedProgramIds = app.getRelatedProgramIds();
                if (relatedProgramIds != null) {
                    for (String id : relatedProgramIds) {
                        if (programId.equals(id))
                            hasProgramId = true;
                    }
                }

                if (hasProgramId) {
                    if (app.listensToApi() && !mExtraAppConfigManager.isEnabled(app.getId())) {
                        continue;
                    }

                    apps.add(app);
                }
            }
        }

        return apps;
    }

    @NonNull
    public List<AppModule> allForSeriesId(@NonNull String seriesId) {
        List<AppModule> apps = new Vector<>();

        // seriesId is a comma-separated list, and empty pieces such as the middle one in "12,,34"
        // are skipped. An app related to two pieces is added once per piece, so the result can
        // hold duplicates.
        for (String seriesIdSplit : seriesId.split(",")) {
            if (TextUtils.isEmpty(seriesIdSplit)) {
                continue;
            }

            for (CoreModule module : mModuleManager.all()) {
                if (module instanceof AppModule) {
                    AppModule app = (AppModule) module;
                    if (!app.isEnabled()) {
                        continue;
                    }

                    boolean hasSeriesId = false;

                    for (String id : app.getRelatedSeriesIds()) {
                        if (seriesIdSplit.equals(id)) {
                            hasSeriesId = true;
                        }
                    }

                    if (hasSeriesId) {
                        if (app.listensToApi() && !mExtraAppConfigManager.isEnabled(app.getId())) {
                            continue;
                        }

                        apps.add(app);
                    }
                }
            }
        }

        return apps;
    }

    @NonNull
    public List<AppModule> allForProgram(@Nullable Program program) {
        // Program-id matches come first, then series matches not already present; the contains
        // check also drops repeats coming from allForSeriesId. A null program, or one with neither
        // id, gives an empty list.
        List<AppModule> apps = new Vector<>();

        if (program == null) {
            return apps;
        }

        if (!TextUtils.isEmpty(program.getId())) {
            apps.addAll(allForProgram(program.getId()));
        }

        if (!TextUtils.isEmpty(program.getParentSeriesOid())) {
            List<AppModule> providers = allForSeriesId(program.getParentSeriesOid());
            for (AppModule provider : providers) {
                if (!apps.contains(provider)) {
                    apps.add(provider);
                }
            }
        }

        return apps;
    }

    /**
     * Binds the spec to the first module whose id equals the spec's id under TextUtils.equals,
     * then stops; if none match, nothing happens.
     */
    public void linkAppSpec(@NonNull ExtraAppSpec spec) {
        for (CoreModule module : mModuleManager.all()) {
            if (module instanceof AppModule && TextUtils.equals(((AppModule) module).getId(), spec.getId())) {
                ((AppModule) module).bindAppSpec(spec);
                return;
            }
        }
    }
}
