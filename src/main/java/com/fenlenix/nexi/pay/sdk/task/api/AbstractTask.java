/*
 * Base for the SDK's asynchronous tasks: each instance owns one completion source whose Task
 * asTask hands out, while subclasses complete it through setResult or a setError overload that
 * turns wallet and network errors into NPayTaskException.
 */
package com.fenlenix.nexi.pay.sdk.task.api;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.nexi.pay.sdk.network.NetworkError;

public abstract class AbstractTask<T> {

    private TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();

    public Task<T> asTask() {
        return completionSource.getTask();
    }

    /**
     * The completion source allows a single outcome, so a second call here or to setError throws
     * IllegalStateException.
     */
    protected void setResult(T result){
        completionSource.setResult(result);
    }

    protected void setError(NPayTaskException error) {
        completionSource.setException(error);
    }

    protected void setError(AndroidWalletsError error){
        setError(NPayTaskException.fromAWError(error));
    }

    protected void setError(NetworkError error) {
        setError(NPayTaskException.fromNetworkError(error));
    }
}
