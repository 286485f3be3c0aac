/*
 * Click handler whose only action is to stop the demo service's demo.
 */
package com.norveza;

import android.view.View;

final class DemoServiceClickListener implements View.OnClickListener {
    
    private NorvezaDemoService service;
    
    DemoServiceClickListener(final NorvezaDemoService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onClick(final View view) {
        this.service.stopDemo();
    }
    
}
