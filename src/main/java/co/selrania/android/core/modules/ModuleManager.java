/*
 * Holds the modules created from module specs, in the order they were added, and lets callers run
 * a callback over each of them or look one up by class. A spec whose module cannot be created is
 * left out, so the list holds only created modules.
 */
package co.selrania.android.core.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Vector;

public class ModuleManager
{
    private List<CoreModule> mModules;
    private Context mContext;

    public ModuleManager(@NonNull Context context)
    {
        mContext = context;
        mModules = new Vector<CoreModule>();
    }

    public void addAll(@NonNull List<ModuleSpec> moduleSpecs)
    {
        for (ModuleSpec moduleSpec : moduleSpecs)
        {
            add(moduleSpec);
        }
    }

    public void add(@NonNull ModuleSpec moduleSpec)
    {
        // A spec that fails to instantiate yields null and is skipped; ModuleSpec logs the failure.
        CoreModule module = moduleSpec.instantiate(mContext);

        if (module != null)
        {
            mModules.add(module);
        }
    }

    public void each(@NonNull ModuleRunnable runnable)
    {
        for (CoreModule module : mModules)
        {
            runnable.call(module);
        }
    }

    /**
     * Returns the first module in add order that is an instance of the class, subclasses included,
     * or null if none matches.
     */
    @Nullable
    public <T extends CoreModule> T find(@NonNull Class<? extends T> clazz)
    {
        for (CoreModule module : mModules)
        {
            if (clazz.isInstance(module))
            {
                return (T) module;
            }
        }
        return null;
    }

    /**
     * Returns the live internal list, not a copy, so changes to it change this manager's modules.
     */
    public List<CoreModule> all()
    {
        return mModules;
    }

    public interface ModuleRunnable
    {
        void call(@NonNull CoreModule module);
    }

}
