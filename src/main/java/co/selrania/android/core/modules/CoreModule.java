package co.selrania.android.core.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Base class for Modules
 * <p/>
 * A simple container class holding a context, it's not a full fledged module system.
 * A module needs a public constructor taking a Context and a Map of params.
 */
public abstract class CoreModule
{
    private Context mContext;

    /**
     * params is accepted so subclasses match the (Context, Map) constructor that ModuleSpec looks
     * up. The base class ignores it.
     */
    public CoreModule(@NonNull Context context, @Nullable Map<String, Object> params)
    {
        mContext = context;
    }

    public void onCreate()
    {
    }
    
    public void onBoot()
    {
    }

    @NonNull
    public Context getContext()
    {
        return mContext;
    }


    // ------------------ dagger specific ------------------
    @Nullable
    public Object[] getDagger1Modules()
    {
        // Returning null means the module contributes no Dagger 1 modules.
        return null;
    }
}
