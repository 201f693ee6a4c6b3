/*
 * Drives the packaged app under Robolectric from outside. launch resolves the launch intent,
 * builds that activity and waits for a page; exec then invokes Cordova plugins and records every
 * result they send as a string. Everything runs on the test thread. waitFor and idle pump the main
 * looper and move its clock forward with real time, so asynchronous plugin work and delayed
 * messages get to run. Further helpers answer permission prompts, screens started for a result,
 * and alert dialogs as a user would.
 */
package it.talreria.smartbpercard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.npay.NPayModule;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part, for tests and the start console: Android's launcher (launch intent → activity)
 * and the web page (plugin calls through Cordova's PluginManager).
 */
public class AppHost {

    public final CordovaActivity activity;
    public final CordovaWebView appView;
    /**
     * Every plugin result, in the order received. Its size also numbers the callback IDs that exec
     * builds.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The last permission request already answered, so the same request is never answered twice.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private Consumer<String> resultListener = r -> { };
    /**
     * The moment up to which the main looper's clock was last moved forward; idle advances it by
     * the wall time elapsed since then.
     */
    private long clock = System.currentTimeMillis();

    private AppHost(CordovaActivity activity) throws ReflectiveOperationException {
        this.activity = activity;
        // appView is a private field of CordovaActivity, so it is read by reflection, once, after
        // the activity has been set up.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        this.appView = (CordovaWebView) field.get(activity);
    }

    /**
     * Starts the app as the launcher does and waits until the installer has loaded a page.
     */
    public static AppHost launch() throws Exception {
        return launch(Collections.emptyMap());
    }

    /**
     * Starts the app in a new process, with the given settings (config.xml preferences) replaced.
     */
    @SuppressWarnings("unchecked")
    public static AppHost launch(Map<String, String> settings) throws Exception {
        // Clears the static singletons so the next launch builds them afresh, as a new process
        // would; otherwise state would carry over between tests.
        for (Field shared : new Field[] {DEConnectorProvider.class.getDeclaredField("sharedInstance"), NPayModule.class.getDeclaredField("instance")}) {
            shared.setAccessible(true);
            shared.set(null, null);
        }
        Application context = RuntimeEnvironment.getApplication();
        Application.ActivityLifecycleCallbacks override = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                // Runs while the activity is being created. It changes the preferences object the
                // activity already holds, so the given values replace those read from config.xml
                // before the app uses them.
                try {
                    Field field = CordovaActivity.class.getDeclaredField("preferences");
                    field.setAccessible(true);
                    CordovaPreferences preferences = (CordovaPreferences) field.get(activity);
                    settings.forEach(preferences::set);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
        context.registerActivityLifecycleCallbacks(override);
        // Asks the package manager for the launch intent, as the launcher does, and instantiates
        // whichever activity class that intent names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume. The callback is unregistered
        // right after, so activities started later keep their own preferences.
        AppHost host = new AppHost((CordovaActivity) Robolectric.buildActivity(type, intent).setup().get());
        context.unregisterActivityLifecycleCallbacks(override);
        // until the page loads, or a dialog other than a progress one waits for the user
        host.waitFor(() -> host.loadedUrl() != null || dialog() != null && !(dialog() instanceof ProgressDialog), 20000);
        return host;
    }

    public String loadedUrl() {
        // Null until the web view has been asked to load a URL.
        return shadowOf((WebView) appView.getView()).getLastLoadedUrl();
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before any idling, so one that already holds returns true at
        // once. Otherwise the looper is pumped in steps of about 10 ms until the wall-clock
        // deadline passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            idle(10);
        }
        return true;
    }

    public void idle(long millis) {
        // Runs every message that is due now, then sleeps so background threads can make progress.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the main looper's clock keeps up with the real one, so that delayed messages run when due
        long now = System.currentTimeMillis();
        // Example: if 30 ms have passed since the last call, messages delayed by up to 30 ms now
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    public void onResult(Consumer<String> listener) {
        resultListener = listener;
    }

    /**
     * Calls a plugin as cordova.exec does; every result sent back is recorded as "STATUS message".
     */
    public void exec(String service, String action, String rawArgs) throws Exception {
        CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
        // Example: with two results already recorded, service Echo gets the callback ID Echo2.
        String callbackId = service + results.size();
        CallbackContext callback = new CallbackContext(callbackId, appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // Records results in the form OK (kept) message. The kept marker shows that the
                // plugin will send further results on this callback.
                String status = PluginResult.StatusMessages[pluginResult.getStatus()];
                record(status + (pluginResult.getKeepCallback() ? " (kept)" : "") + " " + pluginResult.getMessage());
                super.sendPluginResult(pluginResult);
            }
        };
        // Mirrors the failures cordova.exec reports: an unknown service, or an action the plugin
        // rejects by returning false. Null or empty arguments become an empty JSON array.
        if (plugin == null)
            record("CLASS_NOT_FOUND_EXCEPTION " + service);
        else if (!plugin.execute(action, new JSONArray(rawArgs == null || rawArgs.isEmpty() ? "[]" : rawArgs), callback))
            record("INVALID_ACTION " + action);
    }

    /**
     * Synchronized with results(), so a result sent from another thread is added whole. The
     * listener runs while the lock is held.
     */
    private synchronized void record(String result) {
        results.add(result);
        resultListener.accept(result);
    }

    public synchronized List<String> results() {
        // Returns a copy, so callers can read it while more results arrive.
        return new ArrayList<>(results);
    }

    /**
     * Waits for the next result after the given count.
     */
    public String awaitResult(int index) {
        // index counts from zero: awaitResult(0) waits for the first result ever recorded. It
        // returns null if that many results have not arrived within 20 seconds.
        waitFor(() -> results().size() > index, 20000);
        return results().size() > index ? results().get(index) : null;
    }

    /**
     * Answers Android's permission prompt as a person would: all allowed or all denied.
     */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Returns false when nothing has been requested, or when the latest request was already
        // answered.
        if (request == null || request == answeredPermissions)
            return false;
        answeredPermissions = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Updates the shadow application too, so later permission checks see the same answer.
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        else
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        // as the system's permission screen answers, so that the activity takes later requests
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        try {
            java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            // Activity's private dispatch method is called by reflection with the request code and
            // the answer intent, as the system delivers them.
            dispatch.invoke(activity, request.requestCode, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Answers the activity started for a result (waiting for it a while) as a person would, pressing its OK or Cancel,
     * and hands its result back to the app as Android does. Returns the screen's name, or null.
     */
    @SuppressWarnings("unchecked")
    public String answerScreen(boolean ok) throws ClassNotFoundException {
        // Waits up to 5 seconds. The later get removes the started intent from the queue, so each
        // screen is answered only once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null)
            return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        ArrayList<android.view.View> buttons = new ArrayList<>();
        // The match uses Android's case-insensitive text search. The first view found is clicked,
        // and none found throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(buttons, ok ? "OK" : "Cancel", android.view.View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Passes the screen's result code and data to the calling activity, then idles once so its
        // handler runs.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(10);
        return type.getSimpleName();
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog and is returned too, which is why launch
        // excludes it. A dismissed dialog gives null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Presses the button, or the list item, of the shown dialog that reads the given text.
     */
    public boolean click(String text) {
        AlertDialog dialog = dialog();
        if (dialog == null)
            return false;
        // Buttons are tried in the order positive, negative, neutral. Only a visible button whose
        // text matches exactly is pressed.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            android.widget.Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE && text.contentEquals(button.getText())) {
                button.performClick();
                idle(10);
                return true;
            }
        }
        // else an item of its list, whose choice is switched
        android.widget.ListView list = dialog.getListView();
        // List items are compared through String.valueOf of each adapter item. When nothing
        // matches, false is returned and nothing is clicked.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                idle(10);
                return true;
            }
        }
        return false;
    }
}
