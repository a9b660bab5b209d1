/*
 * Dagger binding that injects BaseDrawerActivity's members. attach asks the linker for a
 * GigyaApiManager binding and a members binding for BaseActivity. getDependencies reports both
 * bindings as members dependencies. injectMembers sets the manager field and then lets the
 * supertype binding inject the inherited members.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import co.selrania.android.medi.core.gigya.GigyaApiManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class to inject GigyaApiManager on BaseDrawerActivity.
 */
public final class BaseDrawerActivity$$InjectAdapter extends Binding<BaseDrawerActivity> {
  private Binding<GigyaApiManager> mGigyaApiManager;
  private Binding<BaseActivity> supertype;

  public BaseDrawerActivity$$InjectAdapter() {
    // Keyed by the members/ name of the class. The false argument marks this binding as not a
    // singleton.
    super(null, "members/be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity", false,
        BaseDrawerActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mGigyaApiManager = (Binding<GigyaApiManager>) linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager",
        BaseDrawerActivity.class, getClass().getClassLoader());
    // The BaseActivity members binding is requested so that injectMembers can delegate to it after
    // it sets this class's own field.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.components.core.BaseActivity",
        BaseDrawerActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mGigyaApiManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseDrawerActivity object) {
    object.mGigyaApiManager = mGigyaApiManager.get();
    // The own field is set first, then the superclass members through the BaseActivity binding.
    supertype.injectMembers(object);
  }
}
