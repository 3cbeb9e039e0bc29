/*
 * Lets a platform PreferenceActivity use AppCompat's action bar, toolbar and themed views. It does
 * this by routing content-view, menu, title and lifecycle calls through one lazily created
 * AppCompatDelegate. Subclasses call setSupportActionBar or getSupportActionBar as they would in
 * an AppCompatActivity. Each content-view override hands the view to the delegate rather than to
 * the platform window.
 */
package com.norlano.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Created on first use by getDelegate and then reused, so every override talks to the same
     * delegate instance.
     */
    private AppCompatDelegate mDelegate;

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }

    private AppCompatDelegate getDelegate() {
        if (this.mDelegate == null) {
            // Passing null as the callback means no AppCompatCallback is told about action modes.
            this.mDelegate = AppCompatDelegate.create(this, null);
        }
        return this.mDelegate;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    public ActionBar getSupportActionBar() {
        return this.getDelegate().getSupportActionBar();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // The view factory has to be installed before super.onCreate, so that the delegate's
        // inflater factory is in place before the platform class inflates any view.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(bundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is torn down only after the platform's own teardown has run.
        this.getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle bundle) {
        super.onPostCreate(bundle);
        this.getDelegate().onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        // Only the title is forwarded; the delegate never receives the color argument.
        this.getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Routed to the delegate so the layout is placed under AppCompat's decor, which holds the
        // support action bar.
        this.getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(final View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams layoutParams) {
        this.getDelegate().setContentView(view, layoutParams);
    }

    public void setSupportActionBar(final Toolbar toolbar) {
        this.getDelegate().setSupportActionBar(toolbar);
    }
}
