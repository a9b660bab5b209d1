/*
 * Supplies BreakingViewHolder's ArticleRepository field. attach asks the Linker for the repository
 * binding by its class-name key. getDependencies reports that binding as a member-injection
 * dependency. injectMembers copies the resolved instance into the holder's field, so attach must
 * run before injectMembers, because the field stays null until then.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BreakingViewHolder$$InjectAdapter extends Binding<BreakingViewHolder>  {
  private Binding<ArticleRepository> mArticleRepository;

  public BreakingViewHolder$$InjectAdapter() {
    // A null provide key with only a members key means this binding fills fields of an existing
    // holder; it never constructs one.
    super(null, "members/be.zentevan.vtm.hetnieuws.ui.news.util.BreakingViewHolder", false, BreakingViewHolder.class);
  }

  @Override
  public void attach(Linker linker) {
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", BreakingViewHolder.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
  }

  @Override
  public void injectMembers(BreakingViewHolder object) {
    object.mArticleRepository = mArticleRepository.get();
  }

}
