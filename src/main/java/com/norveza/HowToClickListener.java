package com.norveza;

import android.content.Intent;
import android.view.View;

/**
 * Starts NorvezaDemoService with "from" set to "home" and "to" set to the package name given here.
 */
final class HowToClickListener implements View.OnClickListener
{
    private HowToCard card;
    private String packageName;

    HowToClickListener(HowToCard card, String packageName)
    {
        this.card = card;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(card.activity, NorvezaDemoService.class);
        intent.putExtra("from", "home");
        intent.putExtra("to", packageName);
        card.activity.startService(intent);
    }
}
