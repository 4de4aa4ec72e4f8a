/*
 * Runs the crucial-files data migration in the background and mirrors its progress both in a
 * system notification and in the task's inherited progress object. onPreExecute creates the
 * notification channel and manager; doInBackground then builds the first notification and runs
 * MigracaoExecutor with this object as its callback. The executor reports back through
 * notifyProgress, which feeds the throttled publishProgress. After the run, a final notification
 * reports success or error based on the inherited error field.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.GuaNotification;

public class MigracaoScopedStorageTask extends SingleAsynchronous<Void, Void> implements MigracaoExecutorCallback {

    private static final String TAG = "MigracaoScopedStorageTask";
    /**
     * Together with TAG, identifies the one notification that launchNotification, publishProgress
     * and makeComplete each replace in place.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_MIN = 0;
    /**
     * Minimum gap in milliseconds between two notification posts from publishProgress;
     * doInBackground also waits this long before the completion notification.
     */
    private static final long TIME_TO_NOTIFY = 1300;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManagerCompat mNotificationManager;
    /**
     * elapsedRealtime of the last post; it starts at 0, so the first publishProgress posts once
     * the device has been up longer than 1300 ms.
     */
    private long mLastClickTime;

    public MigracaoScopedStorageTask() {
        super();
    }

    /**
     * With no context the manager stays null, and notifyNotification then posts nothing at all.
     */
    private void bindNotificationManager() {
        if (getContext() != null) {
            mNotificationManager = GuaNotification.createNotificationManager(getContext());
        }
    }

    private void launchNotification() {
        // Must run before any publishProgress call, which dereferences mNotificationBuilder.
        mNotificationBuilder = GuaNotification.createProgressNotificationBuilder(
                getContext() == null ? GuaApp.getInstance() : getContext(),
                getString(R.string.migracao_dados_titulo),
                getString(R.string.migracao_dados_iniciando));
        notifyNotification();
    }

    private void makeComplete(boolean success) {

        // Replaces the progress builder with a finish builder, registers it with the manager and
        // id for auto-cancel after 60, then posts it.
        mNotificationBuilder = GuaNotification.createFinishProgressNotificationBuilder(
                getContext(),
                getString(R.string.migracao_dados_titulo),
                getString(success ? R.string.migracao_dados_concluida : R.string.migracao_dados_erro)
                );
        GuaNotification.dismissAfterTimeWithAutoCancel(mNotificationManager,
                mNotificationBuilder,
                NOTIFICATION_ID,
                60L);
        notifyNotification();
    }

    /**
     * Posts only when a manager exists and posting is allowed; a SecurityException is swallowed so
     * a notification failure never aborts the migration.
     */
    private synchronized void notifyNotification() {
        if (mNotificationManager != null && GuaNotification.canPostNotifications(getContext())) {
            try {
                mNotificationManager.notify(TAG, NOTIFICATION_ID, mNotificationBuilder.build());
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Truncates the value, e.g. 57.9 becomes 57, and always updates bar and percentage. Text
     * changes only when non-null and different. Posting is throttled: calls at 0, 500 and 1400 ms
     * after a post yield one post at 1400; a value of 100 always posts, so the final state is
     * never dropped.
     */
    private synchronized void publishProgress(@ProgressValue float value, String txt) {

        int valueCasted = (int)value;
        boolean canUpdateMsg = txt != null && !txt.equals(progress.getMessage());
        mNotificationBuilder.setProgress(PROGRESS_MAX, valueCasted, false);
        progress.setPercentage(valueCasted);
        if (canUpdateMsg) {
            mNotificationBuilder.setContentText(txt);
            progress.setMessage(txt);
        }

        if (SystemClock.elapsedRealtime() - mLastClickTime > TIME_TO_NOTIFY ||
                valueCasted == PROGRESS_MAX) {
            mLastClickTime = SystemClock.elapsedRealtime();
            notifyNotification();
            // Calls the inherited publishProgress(Progress) overload, which forwards the shared
            // progress object to listeners.
            publishProgress(progress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        GuaNotification.createNotificationChannel(getContext());
        bindNotificationManager();
    }

    @Override
    public Void doInBackground(Void args) {

        launchNotification();
        // Total is fixed at 100 so the percentage and total read directly as a percent on the
        // listener side.
        progress.setTotal(PROGRESS_MAX);
        publishProgress(PROGRESS_MIN, getString(R.string.migracao_dados_iniciando));

        try {
            new MigracaoExecutor(this).execute(MigracaoFactory.Tipo.CRUCIAL_FILES);
        } catch (MigracaoException | RuntimeException e) {
            e.printStackTrace();
            error = e;
        } finally {

            try {
                // Considera o tempo da última notificação de progresso
                Thread.sleep(TIME_TO_NOTIFY);
            } catch (Exception e) {}

            // Reports success only when the executor threw no exception.
            makeComplete(error == null);
        }

        return null;
    }

    @Override
    public void notifyProgress(float progress) {
        // Passes null text, so the current message is kept and only the percentage moves.
        publishProgress(progress, null);
    }

    @Override
    public void notifyProgress(@ProgressValue float progress, String txt) {
        publishProgress(progress, txt);
    }
}
