/*
 * Custom action mode for text selection in the web view, backed by its own menu builder. It drives
 * the callback with that menu when the mode is created and invalidated. Titles, subtitles and
 * custom views are accepted and discarded. finish runs the callback's destroy hook and then drops
 * the callback.
 */
package com.norveza;

import android.support.v7.view.menu.MenuBuilder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public final class SelectionActionMode extends ActionMode {
    private NorvezaView view;
    private Callback callback;
    /**
     * Items show as action items when there is room, per the default set in the constructor.
     */
    private MenuBuilder menu;
    
    SelectionActionMode(final NorvezaView view, final Callback callback) {
        super();
        
        this.view = view;
        
        this.callback = callback;
        this.menu = new MenuBuilder(view.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    
    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater on the view's context is returned for each call.
        return new MenuInflater(this.view.getContext());
    }
    
    @Override
    public final Menu getMenu() {
        return this.menu;
    }
    
    @Override
    public final void finish() {
        this.callback.onDestroyActionMode(this);
        this.callback = null;
    }
    
    @Override
    public final void invalidate() {
        // Item-change dispatch is paused while the callback edits the menu and resumed in finally,
        // so it restarts even if the callback throws.
        this.menu.stopDispatchingItemsChanged();
        try {
            this.callback.onPrepareActionMode(this, this.menu);
        }
        finally {
            this.menu.startDispatchingItemsChanged();
        }
    }
    
    /**
     * Returns the callback's answer to onCreateActionMode, with the same paused dispatch as
     * invalidate; false from the callback means the mode is not started.
     */
    final boolean createActionMode() {
        this.menu.stopDispatchingItemsChanged();
        try {
            return this.callback.onCreateActionMode(this, this.menu);
        }
        finally {
            this.menu.startDispatchingItemsChanged();
        }
    }
    
    @Override
    public final void setCustomView(final View view) {
    }
    
    @Override
    public final void setSubtitle(final CharSequence subtitle) {
    }
    
    @Override
    public final void setTitle(final int resId) {
    }
    
    @Override
    public final void setSubtitle(final int resId) {
    }
    
    /**
     * Null custom view and empty title and subtitle, matching setters that discard their
     * arguments; isTitleOptional always reports true.
     */
    @Override
    public final View getCustomView() {
        return null;
    }
    
    @Override
    public final CharSequence getTitle() {
        return "";
    }
    
    @Override
    public final void setTitle(CharSequence title) {
    }
    
    @Override
    public final CharSequence getSubtitle() {
        return "";
    }
    
    @Override
    public final void setTitleOptionalHint(final boolean titleOptional) {
    }
    
    @Override
    public final boolean isTitleOptional() {
        return true;
    }
}
