package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.PersonService;
import co.selrania.android.medi.tv.model.database.repository.PersonRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/co.selrania.android.medi.tv.model.provider.PersonProvider.
 */
public final class PersonProvider$$InjectAdapter extends Binding<PersonProvider> {
  private Binding<PersonService> mPersonService;
  private Binding<PersonRepository> mPersonRepository;
  private Binding<AbstractDataProvider> supertype;

  public PersonProvider$$InjectAdapter() {
    // Members-only binding: the null provide key means it injects fields into an existing instance
    // but never creates one.
    super(null, "members/co.selrania.android.medi.tv.model.provider.PersonProvider", false, PersonProvider.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependencies (includes Injections).
   *
   * @param linker used to resolve requested bindings
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must follow any rename or move.
    mPersonService = (Binding<PersonService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.PersonService", PersonProvider.class, getClass().getClassLoader());
    mPersonRepository = (Binding<PersonRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.PersonRepository", PersonProvider.class, getClass().getClassLoader());
    // The flags allow the superclass to have no injected fields.
    supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", PersonProvider.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   * Adds all injected dependencies, in no particular order.
   *
   * @param injectMembersBindings  Set of which to add injected members
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members bindings are listed because nothing is injected through a constructor.
    injectMembersBindings.add(mPersonService);
    injectMembersBindings.add(mPersonRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with @Inject in the given instance,
   * then those of its super class.
   *
   * @param object  The object in which to inject the members.
   */
  @Override
  public void injectMembers(PersonProvider object) {
    // Assigns the fields directly, so they must stay visible within this package.
    object.mPersonService = mPersonService.get();
    object.mPersonRepository = mPersonRepository.get();
    supertype.injectMembers(object);
  }

}
