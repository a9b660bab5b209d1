/*
 * Supplies NewsListItem's injected ArticleRepository field. attach looks up the repository binding
 * through the linker, and getDependencies reports it as a members-injection dependency.
 * injectMembers copies the resolved instance into the item, so attach must run before
 * injectMembers.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewsListItem$$InjectAdapter extends Binding<NewsListItem> {
  private Binding<ArticleRepository> mArticleRepository;

  public NewsListItem$$InjectAdapter() {
    super(null, "members/be.zentevan.vtm.hetnieuws.ui.news.NewsListItem", false, be.zentevan.vtm.hetnieuws.ui.news.NewsListItem.class);
  }

  @Override
  public void attach(Linker linker) {
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", be.zentevan.vtm.hetnieuws.ui.news.NewsListItem.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
  }

  @Override
  public void injectMembers(NewsListItem object) {
    // Reads the instance from the linked binding each time an item is injected.
    object.mArticleRepository = mArticleRepository.get();
  }

}
