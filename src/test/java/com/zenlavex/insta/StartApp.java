/*
 * Boots the app through its launcher intent the way a user would: the splash screen, then whatever
 * activity the splash starts, then an accepted storage permission request. It then prints the
 * resulting screen's title, tabs, folder rows or not-found message to standard output, and asserts
 * nothing.
 */
package com.zenlavex.insta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as a user would, and prints the main screen. Run it
 * with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // AsyncTasks then run inline on the calling thread, so background scans finish before the
        // screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest and is loaded by class name, so no
        // activity class is named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // 1500 ms of main-looper time is enough for the splash's delayed start, which StartTest
        // shows is still pending at 1400 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The user taps "Allow" on the storage permission dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Granting in the shadow application first keeps later permission checks consistent with
        // the result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs whatever the permission result posted to the main looper.
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + main.getClass().getSimpleName() + ", " + main.getTitle());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView folders = main.findViewById(R.id.album_recyclerview);
        // getChildCount counts only the row views that have been laid out, not every adapter item.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            System.out.println("Folder: " + ((TextView) row.findViewById(R.id.tvDirectoryName)).getText()
                    + ", " + ((TextView) row.findViewById(R.id.tvDirectoryTotalVideo)).getText());
        }
        TextView notFound = main.findViewById(R.id.contentNotFound);
        // isShown is true only when the view and all its ancestors are visible.
        if (notFound.isShown()) {
            System.out.println("Folders: " + notFound.getText());
        }
    }
}
