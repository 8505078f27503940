package com.lordavia.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the app's background tasks. EXECUTOR runs them side by side, so a long task does not
 * hold up the others as the default serial executor would.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
}
