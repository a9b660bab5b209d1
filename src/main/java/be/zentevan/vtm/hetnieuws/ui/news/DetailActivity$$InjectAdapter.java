/*
 * Dagger binding that builds DetailActivity and fills its injected members. attach asks the linker
 * for the ArticleRepository binding and the BaseActivity members binding. getDependencies reports
 * both as members-injection dependencies. get creates an instance and runs injectMembers, which
 * sets the repository and then injects the base class fields. attach must run before get or
 * injectMembers, because both bindings are null until then.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import be.zentevan.vtm.hetnieuws.components.core.BaseActivity;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that creates DetailActivity instances and injects their members.
 */
public final class DetailActivity$$InjectAdapter extends Binding<DetailActivity> {
  private Binding<ArticleRepository> mArticleRepository;
  /**
   * Members binding for BaseActivity, used to inject the fields the base class declares.
   */
  private Binding<BaseActivity> supertype;

  public DetailActivity$$InjectAdapter() {
    super("be.zentevan.vtm.hetnieuws.ui.news.DetailActivity", "members/be.zentevan.vtm.hetnieuws.ui.news.DetailActivity", false, DetailActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", DetailActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.components.core.BaseActivity", DetailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DetailActivity get() {
    DetailActivity result = new DetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DetailActivity object) {
    // The subclass field is set first, then the base class fields are injected through the
    // supertype binding.
    object.mArticleRepository = mArticleRepository.get();
    supertype.injectMembers(object);
  }

}
