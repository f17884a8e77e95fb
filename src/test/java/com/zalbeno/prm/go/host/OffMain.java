package com.zalbeno.prm.go.host;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Runs a blocking call of the app on a worker thread, as its services do, while the host runs the app. */
public final class OffMain {

    private OffMain() {
    }

    public static <T> T call(Host host, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            host.settle(20);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }
}
