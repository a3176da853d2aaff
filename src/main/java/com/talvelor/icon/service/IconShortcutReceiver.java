/*
 * Reacts only to the pin result action. It forwards the title from that broadcast and the shared
 * pinned bitmap to a new IconSucceedActivity.
 */
package com.talvelor.icon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.t.ImageUtils;

import com.talvelor.icon.activity.IconSucceedActivity;

/**
 * Gets the launcher's result of a pin request and opens the success page with the pinned title
 * and icon.
 */
public class IconShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.CREATE_SHORTCUT_RESULT_OK".equals(intent.getAction())) {
            return;
        }
        Intent succeedIntent = new Intent(context, IconSucceedActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        succeedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        succeedIntent.putExtra("AppTitle", intent.getStringExtra("AppTitle"));
        // The icon comes from static state, not from the broadcast, so it must have been set
        // before the result arrives.
        succeedIntent.putExtra("AppIcon", ImageUtils.pinnedBitmap);
        context.startActivity(succeedIntent);
    }
}
