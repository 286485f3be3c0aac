/*
 * Opens or closes the demo overlay's expandable section on a click. It switches the toggle icon
 * and moves the overlay window vertically so the chosen state fits on screen.
 */
package com.norveza;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class BubbleExpandClickListener implements View.OnClickListener {
    private NorvezaDemoService service;
    private ImageView imageView;
    private WindowManager.LayoutParams layoutParams;
    private DisplayMetrics metrics;
    
    BubbleExpandClickListener(final NorvezaDemoService service,
            final ImageView imageView, final WindowManager.LayoutParams layoutParams, final DisplayMetrics metrics) {
        super();
        
        this.service = service;
        this.imageView = imageView;
        this.layoutParams = layoutParams;
        this.metrics = metrics;
    }
    
    @Override
    public final void onClick(final View view) {
        final View expandableView = this.service.overlayView.findViewById(R.id.expandable_view);
        
        // Collapsing always moves the window to 80% of the screen height, e.g. y=1536 on a
        // 1920-tall display.
        if (expandableView.getVisibility() == ImageView.VISIBLE) {
            expandableView.setVisibility(ImageView.GONE);
            this.imageView.setImageResource(R.drawable.unfold_more);
            
            this.layoutParams.y = (int) (0.8 * this.metrics.heightPixels);
            this.service.windowManager.updateViewLayout(this.service.overlayView, this.layoutParams);
        }
        else {
            expandableView.setVisibility(ImageView.VISIBLE);
            this.imageView.setImageResource(R.drawable.unfold_less);

            // Expanding moves the window only when it sits lower than 60% of the height (1152 on
            // 1920), pulling it up to that line; a window already higher stays where it is and no
            // layout update is sent.
            final int maxY = (int) (0.6 * this.metrics.heightPixels);
            if (this.layoutParams.y > maxY) {
                this.layoutParams.y = maxY;
                this.service.windowManager.updateViewLayout(this.service.overlayView, this.layoutParams);
            }
        }
    }

}
