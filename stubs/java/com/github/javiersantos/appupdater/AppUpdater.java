// Stand-in for the AppUpdater library, which no registry serves: written from MainActivity's calls.
// It stands in for an app-store check. The store can't be had here, so it knows of no newer version
// and start() shows nothing, unless a test calls setStoreVersionCode with a newer version code than
// the app's own; then start() shows the "update available" dialog.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class AppUpdater {

    private static int storeVersionCode = -1;

    private final Context context;
    private String title, content, buttonUpdate;
    private DialogInterface.OnClickListener updateClickListener;
    private boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** Only a test calls this: the version code that the store would offer. */
    public static void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.content = content;
        return this;
    }

    public AppUpdater setTitleOnUpdateNotAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        buttonUpdate = text;
        return this;
    }

    public AppUpdater setButtonUpdateClickListener(DialogInterface.OnClickListener listener) {
        updateClickListener = listener;
        return this;
    }

    /** MainActivity passes null: no dismiss button. */
    public AppUpdater setButtonDismiss(String text) {
        return this;
    }

    /** MainActivity passes null: no "don't show again" button. */
    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void start() {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (storeVersionCode <= installed) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(buttonUpdate, updateClickListener)
                .show();
    }
}
