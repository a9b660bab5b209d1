/*
 * Performs Dagger members injection for NowAdapter, which calls inject on itself in its
 * constructor. attach must run first to resolve the article service, usage service and superclass
 * bindings by key. injectMembers then copies the two services into the adapter's package-visible
 * fields and hands the rest to the superclass binding.
 */
package be.zentevan.vtm.hetnieuws.ui.now.util;

import be.zentevan.vtm.hetnieuws.core.data.adapter.SyncedBaseAdapter;

import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.service.UsageService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * dagger adapter
 */
public final class NowAdapter$$InjectAdapter extends Binding<NowAdapter> {
  private Binding<ArticleService> mArticleService;
  private Binding<UsageService> mUsageService;
  private Binding<SyncedBaseAdapter> supertype;

  public NowAdapter$$InjectAdapter() {
    // A null provide key with a members/ key gives a binding that only injects an existing
    // instance.
    super(null, "members/be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter", false, NowAdapter.class);
  }

  @Override public void attach(Linker linker) {
    mArticleService =
        (Binding<ArticleService>) linker.requestBinding("co.selrania.android.medi.tv.model.article.ArticleService",
            NowAdapter.class, getClass().getClassLoader());
    mUsageService =
        (Binding<UsageService>) linker.requestBinding("co.selrania.android.medi.tv.model.service.UsageService",
            NowAdapter.class, getClass().getClassLoader());
    supertype =
        (Binding<SyncedBaseAdapter>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.core.data.adapter.SyncedBaseAdapter",
            NowAdapter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Reports all three bindings as members-injection dependencies so the graph links and checks
   * them together with this one.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleService);
    injectMembersBindings.add(mUsageService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(NowAdapter object) {
    object.mArticleService = mArticleService.get();
    object.mUsageService = mUsageService.get();
    // The subclass fields are set first; the superclass binding then injects whatever
    // SyncedBaseAdapter itself declares.
    supertype.injectMembers(object);
  }
}
