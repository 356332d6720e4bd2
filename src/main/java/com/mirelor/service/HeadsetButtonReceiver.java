/*
 * Broadcast receiver whose onReceive reads the incoming intent's action and does nothing more with
 * it.
 */
package com.mirelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetButtonReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        intent.getAction();
    }
}
