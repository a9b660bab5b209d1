/*
 * Describes a module to create: its class and the params to pass in. The module is created by
 * reflection through its public (Context, Map) constructor. The no-argument constructor starts
 * with an empty map, the class-only constructor leaves params null, and setParam creates a map
 * when there is none.
 */
package co.selrania.android.core.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ModuleSpec
{
    public Class<? extends CoreModule> moduleClass;
    public Map<String, Object> params;


    public ModuleSpec()
    {
        this.params = new HashMap<>();
    }

    public ModuleSpec(Class<? extends CoreModule> moduleClass)
    {
        this.moduleClass = moduleClass;
    }

    public ModuleSpec(Class<? extends CoreModule> moduleClass, Map<String, Object> params)
    {
        this.moduleClass = moduleClass;
        this.params = params;
    }

    public void setModuleClass(Class<? extends CoreModule> moduleClass)
    {
        this.moduleClass = moduleClass;
    }

    public void setParams(Map<String, Object> params)
    {
        this.params = params;
    }

    public void setParam(String key, Object value)
    {
        if (this.params == null)
        {
            this.params = new HashMap<>();
        }
        this.params.put(key, value);
    }

    /**
     * Called by ModuleManager.add. Any failure, such as no public (Context, Map) constructor, a
     * constructor that throws, or a null moduleClass, is logged and turned into a null result.
     */
    @Nullable
    CoreModule instantiate(@NonNull Context context)
    {
        try
        {
            Constructor<? extends CoreModule> constructor = moduleClass.getConstructor(Context.class, Map.class);
            // Params may be null here, for example after the class-only constructor, and the
            // module then gets a null map.
            return constructor.newInstance(context, params);
        }
        catch (Exception e)
        {
            Log.e("ModuleSpec", "Could not instantiate module " + moduleClass, e);
        }

        return null;
    }
}
