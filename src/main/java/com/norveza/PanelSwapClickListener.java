/*
 * Click handler that swaps two panels of the demo overlay: the first view is shown, and the second
 * is set to GONE, which also frees its layout space.
 */
package com.norveza;

import android.view.View;

final class PanelSwapClickListener implements View.OnClickListener {
    private View showView;
    private View hideView;
    
    PanelSwapClickListener(final NorvezaDemoService service, final View showView, final View hideView) {
        super();
        
        this.showView = showView;
        this.hideView = hideView;
    }
    
    @Override
    public final void onClick(final View view) {
        this.showView.setVisibility(View.VISIBLE);
        this.hideView.setVisibility(View.GONE);
    }
}
