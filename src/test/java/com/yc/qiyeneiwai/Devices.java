package com.yc.qiyeneiwai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/** The device's permission prompt answered by the user for a screen's last request. */
public final class Devices {
    private static final Set<ShadowActivity.PermissionsRequest> ANSWERED = Collections.newSetFromMap(new WeakHashMap<>());

    private Devices() {
    }

    public static void grant(AppDriver app) {
        answer(app, app.top(), true);
    }

    /** The prompt of a screen under the top one (the home screen asks while a page is shown). */
    public static void grant(AppDriver app, Activity asker) {
        answer(app, asker, true);
    }

    public static void deny(AppDriver app) {
        answer(app, app.top(), false);
    }

    /** The screen whose last permission request the user has not answered yet, topmost first, or null. */
    public static Activity asking(AppDriver app) {
        for (Activity a : app.screens()) {
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req != null && !ANSWERED.contains(req)) {
                return a;
            }
        }
        return null;
    }

    public static void answer(AppDriver app, Activity asker, boolean granted) {
        ShadowActivity.PermissionsRequest req = shadowOf(asker).getLastRequestedPermission();
        ANSWERED.add(req);
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(req.requestedPermissions);
        }
        // the answer comes back the way the system's permission screen returns it
        Intent data = new Intent();
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions);
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        try {
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(asker, req.requestCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.settle();
    }

    /** A finger on the n-th view of that id inside a list row: the row takes the click. */
    public static void tapRow(AppDriver app, String id, int n) {
        app.tapView(app.find(id, n));
    }
}
