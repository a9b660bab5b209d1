/*
 * Dagger binding that fills VtmImageView's injected members. attach looks up the Picasso binding
 * and the NoveImageView members binding, and getDependencies reports both. injectMembers sets
 * mPicasso, then passes the object to the supertype binding for inherited fields. attach must run
 * before injectMembers, or both bindings are null.
 */
package co.selrania.android.medi.core.view;

import co.selrania.android.ui.widget.NoveImageView;

import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} to inject {@code public} and {@code protected} fields not injected in
 * the constructor.
 */
public final class VtmImageView$$InjectAdapter extends Binding<VtmImageView> {
  private Binding<Picasso> mPicasso;
  private Binding<NoveImageView> supertype;

  public VtmImageView$$InjectAdapter() {
    // A null provide key means this binding only injects members and never constructs the view.
    super(null, "members/co.selrania.android.medi.core.view.VtmImageView", NOT_SINGLETON, VtmImageView.class);
  }

  @Override public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", VtmImageView.class, getClass().getClassLoader());
    supertype = (Binding<NoveImageView>) linker.requestBinding("members/co.selrania.android.ui.widget.NoveImageView", VtmImageView.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(VtmImageView object) {
    object.mPicasso = mPicasso.get();
    supertype.injectMembers(object);
  }
}
