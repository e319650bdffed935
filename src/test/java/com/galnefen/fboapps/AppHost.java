package com.galnefen.fboapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in backend, the app's start, waiting for replies, the screen. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in backend (once per run) with its data as the data file gives it. */
    public static void backend() {
        backend.Backend.start();
        // Reset runs on every call, so each test starts from the data file's data.
        backend.Backend.reset();
    }

    /** Starts the app as a returning user who accepted the terms before, as Android would. */
    public static MainActivity startReturning() {
        // Stored with commit, so it is written at once, before start() builds the activity.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("FranCostPref", 0).edit().putString("firstRunCheck", "false").commit();
        return start();
    }

    public static MainActivity start() {
        // host() goes first, so the activity's setup already sees the permissions, device id and
        // networks.
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * What a device has and Robolectric leaves out: a device id, named connected networks, and the
     * app's context holding the location permissions its package manager says it holds.
     */
    public static void host() {
        Context context = RuntimeEnvironment.getApplication();
        for (String permission : shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions) {
            // Only the requested location permissions are granted; any other requested permission
            // stays as Robolectric leaves it.
            if (permission.endsWith("_LOCATION")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared first, so the two networks added below are the only ones.
        shadowOf(manager).clearAllNetworks();
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        String[] names = {"WIFI", "MOBILE"};
        for (int i = 0; i < types.length; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true,
                    NetworkInfo.State.CONNECTED);
            // Gives each network the type name it reports, WIFI or MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            // Network ids are the type plus 100: 101 for Wi-Fi (TYPE_WIFI is 1), 100 for mobile
            // (TYPE_MOBILE is 0).
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(types[i] + 100), info);
            shadowOf(manager).setNetworkInfo(types[i], info);
        }
        shadowOf(manager).setActiveNetworkInfo(manager.getAllNetworkInfo()[0]);
    }

    /** A user's tap: past MainActivity.canClick's half-second gate, then the view's click. */
    public static void click(View view) {
        // One second, twice the gate, so back-to-back clicks each pass it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** A user's pick in the side menu: the menu button, then the entry with that title. */
    public static void menu(MainActivity activity, String title) {
        click(activity.findViewById(R.id.menuBtn));
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuListItem) list.getItemAtPosition(i)).getTitle().equals(title)) {
                // Clicked with the row's view from the adapter; only the first match counts.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds of replies. */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline, since the awaited replies come from other threads while this loop
        // sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // The short sleep lets those threads post their replies before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out first; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
