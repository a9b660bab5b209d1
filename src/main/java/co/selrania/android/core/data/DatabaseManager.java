/*
 * Builds and caches the ORM database managers: one default database and one per module name, each
 * created on first request and returned unchanged on later calls. Every manager registers the same
 * four serializers, for string arrays, tag lists, hash maps and image maps, so those field types
 * can be stored. Only the default database gets a logger, which sends ORM messages to the logging
 * service and throwables to crash logging.
 */
package co.selrania.android.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.support.annotation.NonNull;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Tag;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.DatabaseCollectionManager;
import co.selrania.android.orm.logging.Logger;
import co.selrania.android.orm.serializer.serializers.HashMapSerializer;
import co.selrania.android.orm.serializer.serializers.StringArraySerializer;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;

public class DatabaseManager
{
    /**
     * Maps a module name to its manager; created lazily on the first getModuleDB call.
     */
    private static HashMap<String, BaseDatabaseManager> sModuleDB;

    private static BaseDatabaseManager sDefaultDB;

    private DatabaseManager()
    {
        /**
         * no instantiation of this class
         */
    }

    public static BaseDatabaseManager getDefaultDB(@NonNull Context context)
    {
        // The context is used only on the first call; later calls return the cached manager
        // whatever context they pass.
        if (sDefaultDB == null)
        {
            // not configured yet

            sDefaultDB = DatabaseCollectionManager.getInstance().buildDatabaseManager(context, "v4");
            sDefaultDB.addSerializableFieldType(new StringArraySerializer());
            sDefaultDB.addSerializableFieldType(new Tag.List.Serializer());
            sDefaultDB.addSerializableFieldType(new HashMapSerializer());
            sDefaultDB.addSerializableFieldType(new ImageMap.Serializer());
            sDefaultDB.setLogger(new Logger()
            {
                @Override
                public void onLogMessage(@NonNull String message)
                {
                    LoggingService loggingService = ServiceProvider.get(LoggingService.class);
                    // Every ORM message is logged under the tag "ORM".
                    loggingService.log("ORM", message);
                }

                @Override
                public void onLogThrowable(@NonNull Throwable throwable)
                {
                    // constraint violations are not reported as crashes
                    if (!(throwable instanceof SQLiteConstraintException))
                    {
                        CrashLoggingService crashLoggingService = ServiceProvider.get(CrashLoggingService.class);
                        crashLoggingService.logException(throwable);
                    }
                }
            });
        }

        return sDefaultDB;
    }

    public static BaseDatabaseManager getModuleDB(@NonNull Context context, @NonNull String moduleName)
    {
        if (sModuleDB == null)
        {
            sModuleDB = new HashMap<>();
        }

        // Each name is built once, so a second call for the same name returns the same instance.
        if (!sModuleDB.containsKey(moduleName))
        {
            // not configured yet

            BaseDatabaseManager sDB = DatabaseCollectionManager.getInstance().buildDatabaseManager(context, "module_" + moduleName);

            sDB.addSerializableFieldType(new StringArraySerializer());
            sDB.addSerializableFieldType(new Tag.List.Serializer());
            sDB.addSerializableFieldType(new HashMapSerializer());
            sDB.addSerializableFieldType(new ImageMap.Serializer());

            sModuleDB.put(moduleName, sDB);
        }

        return sModuleDB.get(moduleName);
    }
}
