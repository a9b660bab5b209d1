/*
 * Injects the three @Inject fields of FirstFeedInteractor and then its BaseInteractor fields,
 * using bindings the Dagger linker resolves by key. attach must run before injectMembers, because
 * it sets the binding fields that injectMembers reads.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import co.selrania.android.medi.tv.model.api.service.ZenderappService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Reference class used by Dagger, not used for manual injection
 */
@SuppressWarnings({"ALL", "unchecked"})
public final class FirstFeedInteractor$$InjectAdapter extends Binding<FirstFeedInteractor> {
  // Each field holds the linked binding for the injected field of the same name and stays null
  // until attach runs.
  private Binding<ArticleRepository> mRepository;
  private Binding<ProgramProvider> mProgramProvider;
  private Binding<ZenderappService> mZenderappService;
  private Binding<BaseInteractor> supertype;

  // The provide key is null and the members key carries the members/ prefix, so this binding only
  // fills fields of an instance it is given. It never creates one and is not a singleton.
  public FirstFeedInteractor$$InjectAdapter() {
    super(null, "members/co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor", false, co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor.class);
  }

  @Override
  public void attach(Linker linker) {
    mRepository = (Binding<ArticleRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor.class, getClass().getClassLoader());
    mProgramProvider = (Binding<ProgramProvider>)linker.requestBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor.class, getClass().getClassLoader());
    mZenderappService = (Binding<ZenderappService>)linker.requestBinding("co.selrania.android.medi.tv.model.api.service.ZenderappService", co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor.class, getClass().getClassLoader());
    // The members/ key asks for the binding that injects BaseInteractor's own fields, not for one
    // that provides a BaseInteractor instance.
    supertype = (Binding<BaseInteractor>)linker.requestBinding("members/co.selrania.android.medi.tv.model.core.BaseInteractor", co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set, since each is used only while filling fields of
    // an existing object.
    injectMembersBindings.add(mRepository);
    injectMembersBindings.add(mProgramProvider);
    injectMembersBindings.add(mZenderappService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor object) {
    object.mRepository = mRepository.get();
    object.mProgramProvider = mProgramProvider.get();
    object.mZenderappService = mZenderappService.get();
    // Superclass fields are filled last, after this class's three fields.
    supertype.injectMembers(object);
  }

}
