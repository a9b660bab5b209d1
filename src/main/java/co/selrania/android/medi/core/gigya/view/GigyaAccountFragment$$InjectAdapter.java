package co.selrania.android.medi.core.gigya.view;

import co.selrania.android.medi.core.gigya.GigyaApiManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger injector compiler.
 * Please do not edit.
 */
public final class GigyaAccountFragment$$InjectAdapter extends Binding<GigyaAccountFragment> {
    private Binding<GigyaApiManager> mGigyaApiManager;

    public GigyaAccountFragment$$InjectAdapter() {
        super("co.selrania.android.medi.core.gigya.view.GigyaAccountFragment", "members/co.selrania.android.medi.core.gigya.view.GigyaAccountFragment", NOT_SINGLETON, GigyaAccountFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mGigyaApiManager = (Binding<GigyaApiManager>) linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", GigyaAccountFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mGigyaApiManager);
    }

    @Override
    public GigyaAccountFragment get() {
        GigyaAccountFragment result = new GigyaAccountFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GigyaAccountFragment object) {
        object.mGigyaApiManager = mGigyaApiManager.get();
    }

}
