/*
 * Fills the injected fields of an already-built FavoritesProvider for the Dagger 1 object graph.
 * The linker first calls attach, which looks up bindings for the favorite repository, the favorite
 * service, the GigyaApiManager and the members of AbstractDataProvider. getDependencies then
 * reports all four as members-injection dependencies. injectMembers, which can only run after
 * attach has set the binding fields, copies each bound instance into the provider and then lets
 * the superclass binding fill the inherited fields.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.FavoriteService;
import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection binding for {@link co.selrania.android.medi.tv.model.provider.FavoritesProvider}.
 */
public final class FavoritesProvider$$InjectAdapter extends Binding<FavoritesProvider> {

    private Binding<FavoriteRepository> mFavoriteRepository;
    private Binding<FavoriteService> mFavoriteService;
    private Binding<GigyaApiManager> mGigyaApiManager;
    private Binding<AbstractDataProvider> supertype;

    public FavoritesProvider$$InjectAdapter() {
        // There is no provide key and the singleton flag is false, so this binding never creates a
        // provider; it only injects members into an instance built elsewhere, such as by the
        // FavoritesProvider constructor.
        super(null, "members/co.selrania.android.medi.tv.model.provider.FavoritesProvider", false,
                FavoritesProvider.class
        );
    }

    @Override
    public void attach(Linker linker) {
        mFavoriteRepository = (Binding<FavoriteRepository>) linker
                .requestBinding("co.selrania.android.medi.tv.model.database.repository.FavoriteRepository",
                        FavoritesProvider.class, getClass().getClassLoader()
                );
        mFavoriteService = (Binding<FavoriteService>) linker
                .requestBinding("co.selrania.android.medi.tv.model.api.service.FavoriteService",
                        FavoritesProvider.class, getClass().getClassLoader()
                );
        mGigyaApiManager = (Binding<GigyaApiManager>) linker
                .requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager",
                        FavoritesProvider.class, getClass().getClassLoader()
                );
        // The members/ prefix selects the superclass's field-injection binding rather than a
        // binding that supplies AbstractDataProvider instances.
        supertype = (Binding<AbstractDataProvider>) linker
                .requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider",
                        FavoritesProvider.class, getClass().getClassLoader(), false, true
                );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Each binding goes into the members-injection set, since all four are used only to fill
        // fields and none is used to construct the object.
        injectMembersBindings.add(mFavoriteRepository);
        injectMembersBindings.add(mFavoriteService);
        injectMembersBindings.add(mGigyaApiManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FavoritesProvider object) {
        object.mFavoriteRepository = mFavoriteRepository.get();
        object.mFavoriteService = mFavoriteService.get();
        object.mGigyaApiManager = mGigyaApiManager.get();
        // Runs after this class's three fields are set, so the inherited fields are filled last.
        supertype.injectMembers(object);
    }
}
