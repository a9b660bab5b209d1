/*
 * Dagger 1 binding that field-injects OkHttpClient into GCMManager. attach looks up the
 * OkHttpClient binding through the linker, getDependencies reports it as a members-injection
 * dependency, and injectMembers copies its value into mOkHttpClient. The constructor passes no
 * provide key and marks the binding non-singleton.
 */
package be.zentevan.vtm.hetnieuws.core.gcm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import okhttp3.OkHttpClient;

public final class GCMManager$$InjectAdapter extends Binding<GCMManager> {
  private Binding<OkHttpClient> mOkHttpClient;

  public GCMManager$$InjectAdapter() {
    super(null, "members/be.zentevan.vtm.hetnieuws.core.gcm.GCMManager", false, GCMManager.class);
  }

  @Override public void attach(Linker linker) {
    mOkHttpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", GCMManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mOkHttpClient);
  }

  @Override public void injectMembers(GCMManager object) {
    object.mOkHttpClient = mOkHttpClient.get();
  }
}
