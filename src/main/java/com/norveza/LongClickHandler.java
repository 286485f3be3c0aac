/*
 * Turns a long-press message into a broadcast with action "click", carrying longClick set to true
 * along with the message's url and src values.
 */
package com.norveza;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public final class LongClickHandler extends Handler
{
    private final Context context;

    public LongClickHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        String url = msg.getData().getString("url");
        String src = msg.getData().getString("src");
        // Nothing checks for null, so a missing url or src goes out as a null extra and the
        // broadcast is still sent.
        Intent intent = new Intent("click");
        intent.putExtra("longClick", true);
        intent.putExtra("url", url);
        intent.putExtra("src", src);
        context.sendBroadcast(intent);
    }
}
