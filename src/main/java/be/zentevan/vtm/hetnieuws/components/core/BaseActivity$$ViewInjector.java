/*
 * Binds BaseActivity's three toolbar fields to views found by id in the given source. inject fills
 * the fields and reset sets them back to null. BaseDrawerActivity$$ViewInjector calls both of
 * these before it handles its own fields.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class BaseActivity$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final BaseActivity target, Object source)
    {
        // Each result is stored as it comes back, with no null check, because these fields are
        // optional and a layout may lack any of them.
        target.mToolbar = (Toolbar) finder.findById(source, R.id.toolbar);
        target.mToolbarTitle = (TextView) finder.findById(source, R.id.toolbar_title);
        target.mToolbarImage = (ImageView) finder.findById(source, R.id.toolbar_image);
    }

    public static void reset(BaseActivity target)
    {
        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.mToolbarImage = null;
    }
}
