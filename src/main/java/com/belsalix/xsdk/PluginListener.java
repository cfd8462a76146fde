/*
 * Activity events that PluginWrapper passes to every plugin that registered with addListener.
 */
package com.belsalix.xsdk;

import android.content.Intent;

public interface PluginListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
