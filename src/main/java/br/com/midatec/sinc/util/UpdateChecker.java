/*
 * Singleton that asks the Play in-app update service whether a newer version exists and, when an
 * immediate update is allowed, starts that flow for the given activity. hasUpdate creates the
 * update manager, queries it asynchronously and registers this object as the install-state
 * listener. onStateUpdate then completes the install once the state reports DOWNLOADED and
 * unregisters the listener. Both paths share the manager field, which each hasUpdate call
 * replaces.
 */
package br.com.midatec.sinc.util;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Build;

import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.GuaDialog;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateChecker implements InstallStateUpdatedListener {

    private AppUpdateManager mAppUpdateManager;
    private static UpdateChecker sInstance;

    private UpdateChecker() {

    }

    /**
     * Does nothing if hasUpdate has not yet created a manager.
     */
    private void completeUpdate(){
        if (mAppUpdateManager != null){
            mAppUpdateManager.completeUpdate();
            mAppUpdateManager.unregisterListener(this);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UpdateChecker getInstance() {

        if (sInstance == null) {
            sInstance = new UpdateChecker();
        }

        return sInstance;
    }


    /**
     * Returns true whenever the device runs above KitKat, whether or not an update exists, because
     * the answer arrives later in the listener; false means no check was attempted. requestCode is
     * passed on so the activity can match the flow's result, and mostraMensagem controls only the
     * toasts.
     */
    public boolean hasUpdate(int requestCode, Activity activity, boolean mostraMensagem) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (AndroidUtil.isOnline(activity)) {

                mAppUpdateManager = AppUpdateManagerFactory.create(activity);

                // Runs asynchronously: the IMMEDIATE flow starts only when an update is available
                // and that type is allowed, otherwise an optional toast says there is none.
                mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, requestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else{
                        if (mostraMensagem) {
                            GuaDialog.showToast(activity, R.string.sem_atualizacoes);
                        }
                    }
                });

                // Registered right after the request, so install state changes from a started flow
                // reach onStateUpdate.
                mAppUpdateManager.registerListener(this);
            } else {
                // When offline no query is made, yet the method still returns true.
                if (mostraMensagem) {
                    GuaDialog.showToast(activity, R.string.erro_verificacao_atualizacoes);
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public void onStateUpdate(InstallState installState) {
        // Only the DOWNLOADED status triggers completion; other statuses are ignored.
        if (installState.installStatus() == InstallStatus.DOWNLOADED){
            completeUpdate();
        }
    }
}
