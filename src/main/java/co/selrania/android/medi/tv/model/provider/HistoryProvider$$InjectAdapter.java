/*
 * Fills the injected fields of an already-built HistoryProvider for the Dagger 1 object graph.
 * attach asks the linker for bindings to the history item repository, the GigyaApiManager, the
 * history service and the AbstractDataProvider members. getDependencies reports all four as
 * members-injection dependencies. injectMembers needs attach to have run first; it copies each
 * bound instance into the provider and then lets the superclass binding fill the inherited fields.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.history.HistoryService;
import co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection binding for {@link co.selrania.android.medi.tv.model.provider.HistoryProvider}.
 */
public final class HistoryProvider$$InjectAdapter extends Binding<HistoryProvider> {

    private Binding<HistoryItemRepository> mRepository;
    private Binding<GigyaApiManager> mGigyaApiManager;
    private Binding<HistoryService> mHistoryService;
    private Binding<AbstractDataProvider> supertype;

    public HistoryProvider$$InjectAdapter() {
        // There is no provide key and the singleton flag is false, so this binding never
        // constructs a HistoryProvider; it only fills fields of an instance built elsewhere.
        super(null, "members/co.selrania.android.medi.tv.model.provider.HistoryProvider", false,
                HistoryProvider.class
        );
    }

    @Override
    public void attach(Linker linker) {
        mRepository = (Binding<HistoryItemRepository>) linker
                .requestBinding("co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository",
                        HistoryProvider.class, getClass().getClassLoader()
                );
        mGigyaApiManager = (Binding<GigyaApiManager>) linker
                .requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager",
                        HistoryProvider.class, getClass().getClassLoader()
                );
        mHistoryService = (Binding<HistoryService>) linker
                .requestBinding("co.selrania.android.medi.tv.history.HistoryService",
                        HistoryProvider.class, getClass().getClassLoader()
                );
        // The members/ prefix selects the superclass's field-injection binding rather than a
        // binding that supplies AbstractDataProvider instances.
        supertype = (Binding<AbstractDataProvider>) linker
                .requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider",
                        HistoryProvider.class, getClass().getClassLoader(), false, true
                );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Each binding goes into the members-injection set, because all four are used to set
        // fields and none is used to construct the object.
        injectMembersBindings.add(mRepository);
        injectMembersBindings.add(mGigyaApiManager);
        injectMembersBindings.add(mHistoryService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(HistoryProvider object) {
        object.mRepository = mRepository.get();
        object.mGigyaApiManager = mGigyaApiManager.get();
        object.mHistoryService = mHistoryService.get();
        // Runs after this class's three fields are set, so the inherited fields are filled last.
        supertype.injectMembers(object);
    }
}
