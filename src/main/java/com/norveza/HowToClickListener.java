package com.norveza;

import android.content.Intent;
import android.view.View;

/**
 * Starts NorvezaDemoService with "from" set to "home" and "to" set to the value given here.
 */
final class HowToClickListener implements View.OnClickListener
{
    private HowToCard card;
    private String value;

    HowToClickListener(HowToCard card, String value)
    {
        this.card = card;
        this.value = value;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(card.activity, NorvezaDemoService.class);
        intent.putExtra("from", "home");
        intent.putExtra("to", value);
        card.activity.startService(intent);
    }
}
