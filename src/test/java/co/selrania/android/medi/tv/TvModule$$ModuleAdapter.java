/*
 * Builds TvModule's Dagger 1 bindings by reflection instead of from generated code. The injects
 * list comes from the @Module annotation. Each @Provides method becomes one MethodBinding, keyed
 * by its generic return type plus an optional @Named value. Linking calls attach, which requests a
 * binding for each method parameter; get then resolves those and invokes the method on the module
 * instance. mParameters stays null until attach, so getDependencies and get only work after
 * linking.
 */
package co.selrania.android.medi.tv;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The module adapter of {@link TvModule}, read from its annotations, with keys in the form the
 * first commit's adapters use ("@javax.inject.Named(value=x)/type").
 */
public final class TvModule$$ModuleAdapter extends ModuleAdapter<TvModule> {

    public TvModule$$ModuleAdapter() {
        super(TvModule.class, injects(), new Class<?>[0], false, new Class<?>[0], false, true);
    }

    private static String[] injects() {
        // Each class listed in the annotation's injects becomes a members key.
        Class<?>[] types = TvModule.class.getAnnotation(Module.class).injects();
        String[] keys = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            keys[i] = Keys.getMembersKey(types[i]);
        }
        return keys;
    }

    private static String key(Type type, Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Named) {
                return "@javax.inject.Named(value=" + ((Named) annotation).value() + ")/" + Keys.get(type);
            }
        }
        return Keys.get(type);
    }

    @Override
    public void getBindings(BindingsGroup map, TvModule module) {
        // Methods without @Provides, such as db and channels, are skipped. getDeclaredMethods
        // returns methods in no fixed order, so the contribution order can vary.
        for (Method method : TvModule.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Provides.class)) {
                // The generic return type is used so that a parameterized return type keeps its
                // full key.
                String key = key(method.getGenericReturnType(), method.getAnnotations());
                map.contributeProvidesBinding(key, new MethodBinding(key, module, method));
            }
        }
    }

    private static final class MethodBinding extends ProvidesBinding<Object> {
        private final TvModule mModule;
        private final Method mMethod;
        private Binding<?>[] mParameters;

        MethodBinding(String key, TvModule module, Method method) {
            // The singleton flag follows @Singleton on the method.
            super(key, method.isAnnotationPresent(Singleton.class), TvModule.class.getName(), method.getName());
            mModule = module;
            mMethod = method;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            Type[] types = mMethod.getGenericParameterTypes();
            mParameters = new Binding<?>[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameter keys are built the same way as return keys. For
                // releasesProvider(ReleasesService), this requests the plain ReleasesService key,
                // which releasesService() supplies.
                mParameters[i] = linker.requestBinding(key(types[i], mMethod.getParameterAnnotations()[i]), TvModule.class, getClass().getClassLoader());
            }
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            for (Binding<?> parameter : mParameters) {
                getBindings.add(parameter);
            }
        }

        @Override
        public Object get() {
            // Each call resolves every argument from its binding and then invokes the provider
            // method.
            Object[] arguments = new Object[mParameters.length];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = mParameters[i].get();
            }
            try {
                return mMethod.invoke(mModule, arguments);
            } catch (ReflectiveOperationException e) {
                // Reflection failures, including an exception thrown inside the provider method,
                // come out unchecked as an IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
