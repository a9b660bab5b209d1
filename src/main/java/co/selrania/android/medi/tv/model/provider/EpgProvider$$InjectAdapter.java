/*
 * Dagger adapter that fills the injected fields of an EpgProvider instance that already exists.
 * The linker first calls attach to resolve one binding per field, plus the superclass's members
 * binding. getDependencies then reports all of them as member-injection dependencies.
 * injectMembers sets each field from its binding and finally hands the object to the
 * AbstractDataProvider binding. attach must run before injectMembers, or the binding fields are
 * still null.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.EpgService;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EpgProvider$$InjectAdapter extends Binding<EpgProvider> {
    private Binding<EpgRepository> mEpgRepository;
    private Binding<ProgramRepository> mProgramRepository;
    private Binding<ProgramProvider> mProgramProvider;
    private Binding<ChannelRepository> mChannelRepository;
    private Binding<EpgService> mEpgService;
    private Binding<AbstractDataProvider> supertype;

    public EpgProvider$$InjectAdapter() {
        // With a null provide key and only a "members/" key, this binding can inject an existing
        // object but never construct one; false marks it as not a singleton.
        super(null, "members/co.selrania.android.medi.tv.model.provider.EpgProvider", false, EpgProvider.class);
    }

    @Override
    public void attach(Linker linker) {
        mEpgRepository = (Binding<EpgRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.EpgRepository", EpgProvider.class, getClass().getClassLoader());
        mProgramRepository = (Binding<ProgramRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ProgramRepository", EpgProvider.class, getClass().getClassLoader());
        mProgramProvider = (Binding<ProgramProvider>) linker.requestBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", EpgProvider.class, getClass().getClassLoader());
        mChannelRepository = (Binding<ChannelRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ChannelRepository", EpgProvider.class, getClass().getClassLoader());
        mEpgService = (Binding<EpgService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.EpgService", EpgProvider.class, getClass().getClassLoader());
        // The "members/" prefix asks for the superclass's field-injection binding rather than a
        // provider of an AbstractDataProvider instance.
        supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", EpgProvider.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the member-injection set and none into getBindings, because this
        // adapter only injects members.
        injectMembersBindings.add(mEpgRepository);
        injectMembersBindings.add(mProgramRepository);
        injectMembersBindings.add(mProgramProvider);
        injectMembersBindings.add(mChannelRepository);
        injectMembersBindings.add(mEpgService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(EpgProvider object) {
        object.mEpgRepository = mEpgRepository.get();
        object.mProgramRepository = mProgramRepository.get();
        object.mProgramProvider = mProgramProvider.get();
        object.mChannelRepository = mChannelRepository.get();
        object.mEpgService = mEpgService.get();
        // Runs after the subclass fields are set, so the superclass's injected fields are filled
        // too; without it they would stay unset.
        supertype.injectMembers(object);
    }
}
