package com.lorvonix.lib.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside thread utilities library: one shared executor for network work, which
 * runs the requests one at a time, in the order they come.
 */
public class ExecutorUtils {

    private static final ExecutorService NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService networkThreadExecutor() {
        return NETWORK_EXECUTOR;
    }
}
