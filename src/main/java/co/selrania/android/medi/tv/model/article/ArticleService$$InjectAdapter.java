/*
 * Wires the five injected fields of ArticleService through Dagger's runtime linker. attach looks
 * up a binding for each dependency by its class-name key, and getDependencies reports those
 * bindings as member-injection dependencies. injectMembers then copies each binding's value into
 * the matching field. attach has to run before injectMembers, because the binding fields stay null
 * until then.
 */
package co.selrania.android.medi.tv.model.article;

import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code javax.inject.Provider} implementation for {@link ArticleService}
 */

public final class ArticleService$$InjectAdapter extends Binding<ArticleService> {

    private Binding<ArticleFeedInteractor> mArticleFeedInteractor;
    private Binding<LongformFeedInteractor> mLongformFeedInteractor;
    private Binding<FirstFeedInteractor> mFirstFeedInteractor;
    private Binding<ArticleRepository> mArticleRepository;
    private Binding<ProgramProvider> mProgramProvider;

    public ArticleService$$InjectAdapter() {
        // Only a members key is given and no provide key, so this binding fills the fields of an
        // existing ArticleService instead of constructing one; false marks it as not a singleton.
        super(null, "members/co.selrania.android.medi.tv.model.article.ArticleService", false, ArticleService.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified class name of the dependency, with ArticleService.class
        // passed as the requester; moving or renaming a dependency class changes its key.
        mArticleFeedInteractor = (Binding<ArticleFeedInteractor>)linker.requestBinding("co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor", ArticleService.class, getClass().getClassLoader());
        mLongformFeedInteractor = (Binding<LongformFeedInteractor>)linker.requestBinding("co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor", ArticleService.class, getClass().getClassLoader());
        mFirstFeedInteractor = (Binding<FirstFeedInteractor>)linker.requestBinding("co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor", ArticleService.class, getClass().getClassLoader());
        mArticleRepository = (Binding<ArticleRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", ArticleService.class, getClass().getClassLoader());
        mProgramProvider = (Binding<ProgramProvider>)linker.requestBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", ArticleService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members-injection set; the first set stays untouched
        // because no constructor is called through this binding.
        injectMembersBindings.add(mArticleFeedInteractor);
        injectMembersBindings.add(mLongformFeedInteractor);
        injectMembersBindings.add(mFirstFeedInteractor);
        injectMembersBindings.add(mArticleRepository);
        injectMembersBindings.add(mProgramProvider);
    }

    @Override
    public void injectMembers(ArticleService object) {
        // Each get() returns whatever instance the dependency's own binding supplies, assigned
        // directly to the package-private field.
        object.mArticleFeedInteractor = mArticleFeedInteractor.get();
        object.mLongformFeedInteractor = mLongformFeedInteractor.get();
        object.mFirstFeedInteractor = mFirstFeedInteractor.get();
        object.mArticleRepository = mArticleRepository.get();
        object.mProgramProvider = mProgramProvider.get();
    }

}
