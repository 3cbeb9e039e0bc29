package com.norlano.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.g;
import androidx.appcompat.widget.Toolbar;

/**
 * PreferenceActivity routes content, menus, title and action bar through a lazily created delegate
 * so a support Toolbar and action bar can be used on a plain PreferenceActivity.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private g mDelegate;

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        this.getDelegate().a(view, params);
    }

    /**
     * Creates the delegate on first use and keeps it for the activity's lifetime; every override
     * below must share this one instance.
     */
    private g getDelegate() {
        if (this.mDelegate == null) {
            this.mDelegate = g.a(this, null);
        }
        return this.mDelegate;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().c();
    }

    public a_2 getSupportActionBar() {
        return this.getDelegate().d();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.getDelegate().a(configuration);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // Both delegate calls run before super.onCreate, so the delegate is set up before the
        // framework restores state or any content view is set.
        this.getDelegate().e();
        this.getDelegate().a(bundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Lifecycle teardown calls go to the delegate after the super call, mirroring the order in
        // which setup calls precede it.
        super.onDestroy();
        this.getDelegate().g();
    }

    @Override
    protected void onPostCreate(final Bundle bundle) {
        super.onPostCreate(bundle);
        this.getDelegate().b(bundle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().h();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().j();
    }

    @Override
    protected void onTitleChanged(final CharSequence charSequence, final int n) {
        super.onTitleChanged(charSequence, n);
        // Forwards every title change so the support action bar shows the same title as the
        // activity.
        this.getDelegate().a(charSequence);
    }

    @Override
    public void setContentView(final int n) {
        this.getDelegate().c(n);
    }

    @Override
    public void setContentView(final View view) {
        this.getDelegate().a(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams layoutParams) {
        this.getDelegate().b(view, layoutParams);
    }

    public void setSupportActionBar(final Toolbar supportActionBar) {
        this.getDelegate().a(supportActionBar);
    }
}
