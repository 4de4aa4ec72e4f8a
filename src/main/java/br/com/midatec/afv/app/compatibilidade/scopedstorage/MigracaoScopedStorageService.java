/*
 * Foreground service that runs the EXTRA_FILES migration on the IntentService worker thread and
 * shows its progress in a notification. onCreate creates the channel, the manager and a progress
 * notification, and enters the foreground. onHandleIntent runs MigracaoExecutor with this service
 * as host and records any failure in error. makeComplete then stores the outcome, posts a
 * finishing notification and shows a toast. mIsRunning marks the run, so removing the task
 * meanwhile schedules a restart.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.GuaNotification;

public class MigracaoScopedStorageService extends IntentService implements MigracaoExecutorCallback {

    private static final String TAG = "MigracaoScopedStorageService";

    /**
     * Used both as the notification id and as the request code of the restart PendingIntent.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int PROGRESS_MIN = 0;
    private static final int PROGRESS_MAX = 100;
    /**
     * In milliseconds; it is both the minimum gap between posted progress updates and the pause
     * before completion.
     */
    private static final long TIME_TO_NOTIFY = 1300;

    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Time of the last posted progress update in SystemClock.elapsedRealtime milliseconds;
     * starting at 0 lets the first update post at once.
     */
    private long mLastClickTime;

    private boolean mIsRunning;

    private Exception error;

    public static void start() {
        // startForegroundService obliges the service to call startForeground soon, which
        // launchNotification does from onCreate.
        ContextCompat.startForegroundService(
                GuaApp.getInstance(),
                new Intent(GuaApp.getInstance(), MigracaoScopedStorageService.class));
    }

    //region -------- Constructor & Life-Cycle --------
    public MigracaoScopedStorageService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prepareNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Replaces the mode chosen by IntentService with START_STICKY, asking the system to
        // recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIsRunning = true;

        publishProgress(PROGRESS_MIN, getString(R.string.processando));
        try {
            Executor executor = new MigracaoExecutor(this);
            executor.execute(MigracaoFactory.Tipo.EXTRA_FILES);
        } catch (MigracaoException | RuntimeException e) {
            e.printStackTrace();
            error = e;
        } finally {
            try {
                // Waits TIME_TO_NOTIFY, 1300 ms, before completing; an interruption is ignored.
                Thread.sleep(TIME_TO_NOTIFY);
            } catch (Exception e) {
            }

            // Success is the absence of a recorded exception.
            makeComplete(error == null);
        }
    }
//endregion


    //region -------- Private Methods --------
    private void bindNotificationManager() {
        mNotificationManager = GuaNotification.createNotificationManager(getContext());
    }

    private Context getContext() {
        return getApplicationContext() == null ? GuaApp.getInstance() : getApplicationContext();
    }

    private void launchNotification() {
        mNotificationBuilder = GuaNotification.createProgressNotificationBuilder(
                getContext(),
                getString(R.string.processando_lote),
                getString(R.string.processando));

        // Started with startForegroundService, so it has to enter the foreground at once.
        startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
        notifyNotification();
    }

    private void makeComplete(boolean migrationSuccess) {
        // A successful run sets the flag that makes MigracaoHelper.hasExtraFilesToProcess return
        // false; a failed run clears it.
        GuaSharedRep.getInstance().putMigratedExtraFiles(migrationSuccess);

        final String msg = getString(!migrationSuccess ? R.string.erro_processamento_lote : R.string.processamento_lote_finalizado);

        mNotificationBuilder = GuaNotification.createFinishProgressNotificationBuilder(
                getContext(),
                getString(R.string.processando_lote),
                msg);

        GuaNotification.dismissAfterTimeWithAutoCancel(mNotificationManager, mNotificationBuilder, NOTIFICATION_ID, 60L);
        notifyNotification();

        // Cleared here so that onTaskRemoved no longer schedules a restart.
        mIsRunning = false;

        GuaDialog.showToast(getContext(), msg);
    }

    private synchronized void notifyNotification() {
        // Posts only with a bound manager and notification permission granted; a SecurityException
        // from notify is ignored.
        if (mNotificationManager != null && GuaNotification.canPostNotifications(getContext())) {
            try {
                mNotificationManager.notify(TAG, NOTIFICATION_ID, mNotificationBuilder.build());
            } catch (SecurityException se) {
            }
        }
    }

    private void prepareNotification() {
        GuaNotification.createNotificationChannel(getContext());
        bindNotificationManager();
        launchNotification();
    }

    private synchronized void publishProgress(@ProgressValue float progressValue, String msg) {
        // The cast truncates, so 97.9 shows as 97.
        int progress = (int) progressValue;

        mNotificationBuilder.setProgress(PROGRESS_MAX, progress, false);

        if (msg != null) {
            mNotificationBuilder.setContentText(msg);
        }

        // The builder is always updated, but the notification is posted only if more than 1300 ms
        // have passed since the last post or progress is exactly 100. For example, calls below 100
        // at 500 ms and 1000 ms after a post only update the builder.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) > TIME_TO_NOTIFY || progress == 100) {
            mLastClickTime = SystemClock.elapsedRealtime();
            notifyNotification();
        }
    }
    //endregion


    //region -------- Interfaces --------
    @Override
    public void notifyProgress(@ProgressValue float progress) {
        publishProgress(progress, null);
    }

    @Override
    public void notifyProgress(@ProgressValue float progress, String message) {
        publishProgress(progress, message);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only while a migration is running, a restart of this service is scheduled through
        // AlarmManager one second later on the elapsed-realtime clock, which does not wake the
        // device.
        if (mIsRunning) {
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(),
                    NOTIFICATION_ID, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmService != null) {
                alarmService.set(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 1000,
                        restartServicePendingIntent);
            }
        }

        super.onTaskRemoved(rootIntent);
    }
    //endregion
}
