/*
 * Requests a permission through PermissionRequester as soon as the activity is created. When the
 * result returns, it rechecks overlay permission and reports the outcome through
 * LocalBroadcastManager on the application context, then closes itself.
 */
package com.mirelor.miuibgstart.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mirelor.init.PingMeApplication;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import permission.OverlayChecker;
import app.permission.PermissionHelper;
import permission.PermissionRequester;

public final class BridgeActivity extends Activity {
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the request started in onCreate with this same code 7562 is handled;
        // any other code goes straight to finish.
        if (7562 == requestCode) {
            // Either check passing counts as granted, and OverlayChecker is consulted only where
            // isSupported reports true.
            if (PermissionHelper.hasOverlayPermissionSafe(this) || (OverlayChecker.isSupported() && OverlayChecker.canDraw(this))) {
                Intent allowedIntent = new Intent("allowed_permisstion");
                LocalBroadcastManager.getInstance(PingMeApplication.mApp).sendBroadcast(allowedIntent);
            } else {
                Intent failIntent = new Intent("fail_permisstion");
                LocalBroadcastManager.getInstance(PingMeApplication.mApp).sendBroadcast(failIntent);
            }
        }
        // Runs for every result, so the activity lasts for a single request.
        finish();
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionRequester(this).request(7562);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean goBack = keyCode == KeyEvent.KEYCODE_BACK;
        // Returns true for the back key, consuming it so back does not close the activity; every
        // other key gets the default handling.
        return goBack || super.onKeyDown(keyCode, event);
    }

}
