/*
 * Dagger 1 members-injection binding for UsageService. attach asks the Linker for the
 * UsageRepository binding, and getDependencies reports it so the graph can check it. injectMembers
 * then copies that instance into the service's package-private field.
 */
package co.selrania.android.medi.tv.model.service;

import co.selrania.android.medi.tv.model.database.repository.UsageRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UsageService$$InjectAdapter extends Binding<UsageService> {
  private Binding<UsageRepository> mUsageRepository;

  public UsageService$$InjectAdapter() {
    super(null, "members/co.selrania.android.medi.tv.model.service.UsageService", false, co.selrania.android.medi.tv.model.service.UsageService.class);
  }

  @Override
  public void attach(Linker linker) {
    mUsageRepository = (Binding<UsageRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.UsageRepository", co.selrania.android.medi.tv.model.service.UsageService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUsageRepository);
  }

  @Override
  public void injectMembers(co.selrania.android.medi.tv.model.service.UsageService object) {
    // This needs attach to have run first, because until then mUsageRepository is still null and
    // this call would throw.
    object.mUsageRepository = mUsageRepository.get();
  }

}
