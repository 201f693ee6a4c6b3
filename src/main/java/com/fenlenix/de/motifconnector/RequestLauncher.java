package com.fenlenix.de.motifconnector;

import java.util.concurrent.Executor;

/**
 * Interface used to launch an {@link DEServerRequest} using one of different methods.
 */
public interface RequestLauncher<T> {
    void setListener(ResponseListener listener);

    /**
     * Runs the operation on the given executor; start uses the launcher's default.
     */
    void executeWith(Executor defaultExecutor, T operation);

    void start(T operation);
}
