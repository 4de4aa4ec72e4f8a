/*
 * Checks once whether extra files still need migration. With scoped storage in use and files
 * pending, it starts MigracaoScopedStorageService unless that service already runs; otherwise it
 * marks extra files as migrated, writing the flag only when it is not yet set. It ends by
 * interrupting the thread it runs on.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import android.app.ActivityManager;
import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public class VerificadorExtraFilesRunnable implements Runnable {
    @Override
    public void run() {

        if (MigracaoHelper.isUsingScopedStorage() && MigracaoHelper.hasExtraFilesToProcess()) {
            if (!isServiceRunning(MigracaoScopedStorageService.class)) {
                MigracaoScopedStorageService.start();
            }
        } else if (!GuaSharedRep.getInstance().isMigratedExtraFiles()) {
            GuaSharedRep.getInstance().putMigratedExtraFiles(true);
        }
        Thread.currentThread().interrupt();
    }

    /**
     * Compares the class name with each running service; a null ActivityManager yields false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) GuaApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
