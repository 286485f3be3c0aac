/*
 * Swaps the controller's toolbar for its footer while a selection mode is active and restores both
 * when it ends; menu items are neither added nor handled.
 */
package com.norveza;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

final class SelectionActionModeCallback implements ActionMode.Callback {
    private NorvezaView view;
    
    SelectionActionModeCallback(final NorvezaView view) {
        super();
        
        this.view = view;
    }
    
    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Returning false reports every item click as unhandled.
        return false;
    }
    
    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        this.view.controller.getToolbarView().setVisibility(View.GONE);
        this.view.controller.getFooterView().setVisibility(View.VISIBLE);
        
        // Returning true lets the action mode start.
        return true;
    }
    
    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        this.view.controller.getToolbarView().setVisibility(View.VISIBLE);
        this.view.controller.getFooterView().setVisibility(View.GONE);
    }
    
    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      return true;
    }
}
