package br.com.midatec.async;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Retained headless fragment that runs doInBackground(param) on a worker thread and reports to an
 * OnCompleteAsynchronousListener on the main thread: onBegin, onProgress, then onSuccess, onError
 * or onCancelled, and last onFinish.
 *
 * While it is a lifecycle owner (the default) the results wait until the fragment is attached and
 * started again, so a task that ends during a rotation reports to the listener that the new screen
 * attached. A task that is not a lifecycle owner reports at once.
 */
public abstract class SingleAsynchronous<P, R> extends Asynchronous {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected Progress progress = new Progress();
    protected Exception error;

    private OnCompleteAsynchronousListener<R> listener;
    private Context appContext;
    private boolean lifecycleOwner = true;
    private volatile boolean running;
    private volatile boolean cancelled;
    private boolean concluded;
    private Runnable pending;

    public abstract R doInBackground(P param);

    /**
     * Runs on the main thread before doInBackground.
     */
    public void onPreExecute() {
    }

    /**
     * The class's simple name: the listeners tell the results apart by it (DialogGuaList).
     */
    @Override
    public String tag() {
        return getClass().getSimpleName();
    }

    public void attachListener(OnCompleteAsynchronousListener<R> listener) {
        this.listener = listener;
        deliverPending();
    }

    public void setLifecycleOwner(boolean lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliverPending();
    }

    /**
     * The host's context, or the application's while the fragment is between two hosts.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        return context != null ? context : appContext;
    }

    /**
     * Adds this task to the manager under its tag and runs it without a parameter.
     */
    public SingleAsynchronous<P, R> start(FragmentManager fm) {
        fm.beginTransaction().add(this, tag()).commitNowAllowingStateLoss();
        return execute();
    }

    public SingleAsynchronous<P, R> execute() {
        return execute(null);
    }

    /**
     * Runs the task with the given parameter. A task that is still running, or whose result still
     * waits for the screen, is not started twice (the screen that was recreated asks for it again).
     */
    public SingleAsynchronous<P, R> execute(final P param) {
        if (running || pending != null) {
            return this;
        }
        running = true;
        cancelled = false;
        concluded = false;
        error = null;
        onPreExecute();
        if (listener != null) {
            listener.onBegin(tag());
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = doInBackground(param);
                } catch (Exception e) {
                    error = e;
                }
                final R value = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        concluded = true;
                        if (!cancelled) {
                            onPostExecute(value);
                        }
                        if (cancelled) {
                            listener.onCancelled(tag(), value);
                        } else if (error != null) {
                            listener.onError(tag(), error);
                        } else {
                            listener.onSuccess(tag(), value);
                        }
                        listener.onFinish(SingleAsynchronous.this);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Sends a progress step to the listener; may be called from doInBackground.
     */
    public void publishProgress(final Progress value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(tag(), value);
                }
            }
        });
    }

    private void post(final Runnable runnable) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (canDeliver()) {
                    runnable.run();
                } else {
                    enqueue(runnable);
                }
            }
        });
    }

    private boolean canDeliver() {
        return listener != null && (!lifecycleOwner || (isAdded() && isStarted()));
    }

    private boolean isStarted() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
    }

    private void enqueue(final Runnable runnable) {
        final Runnable before = pending;
        pending = before == null ? runnable : new Runnable() {
            @Override
            public void run() {
                before.run();
                runnable.run();
            }
        };
    }

    private void deliverPending() {
        if (pending != null && canDeliver()) {
            Runnable runnable = pending;
            pending = null;
            runnable.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True once cancel() was called on the running task.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs on the main thread with the result of a task that was not cancelled, before the
     * listener hears of it.
     */
    public void onPostExecute(R result) {
    }

    /**
     * True once the task has ended and reported; there is nothing left to conclude.
     */
    @Override
    public boolean isAttach() {
        return concluded;
    }

    /**
     * Cancels the task and removes it from the manager that holds it now: after a rotation that is
     * the new screen's, not the one the old screen's listener hands in.
     */
    @Override
    public void finish(FragmentManager fm) {
        cancel();
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * A running task reports onCancelled instead of its result.
     */
    @Override
    public void cancel() {
        if (running) {
            cancelled = true;
        }
    }
}
