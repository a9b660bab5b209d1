/*
 * Fills the two injected fields of a CarouselProvider, then passes the same object to the binding
 * for its AbstractDataProvider superclass. The linker must call attach before injectMembers,
 * because attach resolves the three bindings that getDependencies reports and injectMembers reads.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.CarouselService;
import co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members-injection binding for {@link co.selrania.android.medi.tv.model.provider.CarouselProvider}.
 */
public final class CarouselProvider$$InjectAdapter extends Binding<CarouselProvider> {

    private Binding<CarouselItemRepository> mCarouselItemRepository;
    private Binding<CarouselService> mCarouselService;
    private Binding<AbstractDataProvider> supertype;

    public CarouselProvider$$InjectAdapter() {
        // The provide key is null, so this binding only injects members into an existing instance.
        // It is keyed by the members/ prefix and is not marked as a singleton.
        super(null, "members/co.selrania.android.medi.tv.model.provider.CarouselProvider", false, CarouselProvider.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        mCarouselItemRepository = (Binding<CarouselItemRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository", CarouselProvider.class, getClass().getClassLoader());
        mCarouselService = (Binding<CarouselService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.CarouselService", CarouselProvider.class, getClass().getClassLoader());
        // The superclass is requested by its members key so that the fields it declares are
        // injected as well.
        supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", CarouselProvider.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mCarouselItemRepository);
        injectMembersBindings.add(mCarouselService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final CarouselProvider object) {
        object.mCarouselItemRepository = mCarouselItemRepository.get();
        object.mCarouselService = mCarouselService.get();
        // Superclass members are injected last, after both fields of this class have their values.
        supertype.injectMembers(object);
    }

}
