package com.fenlenix.assetsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlenix.de.assetmanager.DEAppCheckResult;

import java.lang.ref.WeakReference;

/**
 * Base implementation of {@link AppUpdateUIHandler} holding the check result and a weak reference to the context.
 */
public abstract class AbstactAppUpdateUIHandler implements AppUpdateUIHandler {

    /**
     * The reference is weak so this handler does not keep an activity alive. getContext() returns
     * null once the context has been collected.
     */
    private WeakReference<Context> activityContext;

    protected DEAppCheckResult appCheckResult;

    public AbstactAppUpdateUIHandler(DEAppCheckResult result, Context context) {
        activityContext = new WeakReference<>(context);
        appCheckResult = result;
    }

    public Context getContext() {
        return activityContext.get();
    }


    /**
     * Does nothing by default. Subclasses override it when their UI has to be removed.
     */
    @Override
    public void hide() {

    }


    /**
     * @return true if the calling thread is the main thread.
     */
    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @param runnable the runnable to post on the main thread.
     */
    public static void scheduleInMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
