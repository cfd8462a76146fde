/*
 * Stand-in for a store-review user plugin: gotoReview opens the store page of this app through a
 * market:// link.
 */
package com.belsalix.xsdk.localreview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belsalix.xsdk.InterfaceUser;

import java.lang.reflect.Method;

public class UserAdapter implements InterfaceUser {
    private final Context mContext;

    public UserAdapter(Context context) {
        mContext = context;
    }

    @Override
    public String getPluginName() {
        return "localreview";
    }

    @Override
    public boolean isSupportFunction(String func) {
        for (Method method : UserAdapter.class.getDeclaredMethods()) {
            if (method.getName().equals(func)) {
                return true;
            }
        }
        return false;
    }

    public void gotoReview() {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mContext.getPackageName())));
    }
}
