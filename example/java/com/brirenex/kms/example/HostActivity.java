/*
 * The shortest host for the bridge: the game's Activity starts the plugins and forwards its
 * lifecycle to PluginManager.
 */
package com.brirenex.kms.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirenex.kms.bridge.PluginManager;

public class HostActivity extends Activity {
    private PluginManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = PluginManager.Companion.getInstance();
        manager.setActivity(this);
        manager.InitManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        manager.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        manager.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        manager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.onDestroy();
    }
}
