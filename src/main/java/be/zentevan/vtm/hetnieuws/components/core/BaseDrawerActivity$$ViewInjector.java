/*
 * Binds BaseDrawerActivity's views by id. inject first applies the base toolbar bindings, which
 * are optional. It then looks up the drawer layout, the main view container and the fragment
 * container, and throws IllegalStateException as soon as one of these three is missing. reset
 * clears the base fields first and then these three.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class BaseDrawerActivity$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final BaseDrawerActivity target, Object source)
    {
        // The base toolbar fields are bound first. Because they are optional, a layout without a
        // toolbar still passes this step.
        BaseActivity$$ViewInjector.inject(finder, target, source);

        View view = finder.findById(source, R.id.drawer_layout);
        // The drawer layout is required. A null lookup stops injection here, and the remaining
        // fields stay unset.
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '" + R.id.drawer_layout + "' for field 'mDrawerLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mDrawerLayout = (DrawerLayout) view;

        view = finder.findById(source, R.id.main_view_container);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '" + R.id.main_view_container + "' for field 'mMainViewContainer' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mMainViewContainer = (ViewGroup) view;

        view = finder.findById(source, R.id.main_fragment_container);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '" + R.id.main_fragment_container + "' for field 'mViewContainer' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mViewContainer = (ViewGroup) view;
    }

    public static void reset(BaseDrawerActivity target)
    {
        // Base fields are cleared first, mirroring the order used in inject.
        BaseActivity$$ViewInjector.reset(target);

        target.mDrawerLayout = null;
        target.mMainViewContainer = null;
        target.mViewContainer = null;
    }
}
