/*
 * WorkManager worker that uploads the image files listed in a text file through
 * AmazonImagemService, plus the company image. start() packs the list path, company value, CNPJ
 * and service name into input data and enqueues a one-time request that needs network and a
 * battery that is not low. doWork() reads the list, skips paths already saved as uploaded in
 * SharedPreferences, starts the uploads and waits on a latch. The callbacks failedImage and
 * processedImage count that latch down through finishUpload. A failure or stop returns retry with
 * progress kept; full success deletes the list and clears progress.
 */
package br.com.midatec.afv.pedido.modulos;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.GuaNotification;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Um Worker que faz upload de imagens para o Amazon S3
 */
public class SendImagesS3Worker extends Worker implements AmazonImagemService.AmazonImageSenderCallback {

    public static final String TAG = SendImagesS3Worker.class.getSimpleName();
    private static final String PROCESSED_PATHS = "processed_paths";
    private static final String EXTRA_CNPJ = "extra_cnpj";
    private static final String EXTRA_COMPANY = "extra_paths_image_company";
    public static final String EXTRA_PATH_FILE_IMAGES_PRODUCTS = "extra_paths_images_products";
    private static final String EXTRA_SERVICE_NAME = "extra_name_service";

    /**
     * Path of the list file; it is also the SharedPreferences key holding the set of
     * already-uploaded absolute paths.
     */
    private String mPathContainer;

    /**
     * Sized to the number of pending uploads; each distinct finished file counts it down once,
     * whether the upload succeeded or failed.
     */
    private CountDownLatch mUploadLatch;
    /**
     * Absolute paths already reported by a callback, so that repeated callbacks for the same file
     * count only once.
     */
    private final Set<String> mFinishedPaths = new HashSet<>();
    /**
     * Written under the lock in finishUpload and read by doWork once the latch has drained.
     */
    private volatile boolean mUploadFailed;

    static final int NOTIFICATION_ID = 543;
    private String mServiceName;

    private int mTotalImages;
    private int mProcessedImage;

    public SendImagesS3Worker(Context context, WorkerParameters params){
        super(context, params);
    }

    public static void start(String pathImageCompany,
                             String pathImageProducts,
                             String nameService){

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString(EXTRA_PATH_FILE_IMAGES_PRODUCTS, pathImageProducts);
        // doWork resolves this value through Utils.retornaImagemEmpresa to find the company image
        // file.
        dataBuilder.putString(EXTRA_COMPANY, pathImageCompany);
        // The CNPJ is captured at enqueue time, not when the worker runs.
        dataBuilder.putString(EXTRA_CNPJ, Param.getParam().getCnpj());
        dataBuilder.putString(EXTRA_SERVICE_NAME, nameService);

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SendImagesS3Worker.class)
                .addTag(TAG)
                .setInputData(dataBuilder.build())
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(GuaApp.getInstance()).enqueue(oneTimeWorkRequest);
    }

    /**
     * Only the first report for a given absolute path counts: a success increments the counter and
     * saves the path, while a failure sets the failure flag. The notification and latch countdown
     * happen outside the lock, and a duplicate report does neither.
     */
    private void finishUpload(final File fileUpload, boolean isSucess) {
        boolean isFinished = false;
        synchronized (this) {
            isFinished = mFinishedPaths.add(fileUpload.getAbsolutePath());
            if (isFinished && isSucess) {
                mProcessedImage++;
                // Saved immediately so that a retried run skips this file.
                saveProcessedPath(mPathContainer, fileUpload.getAbsolutePath());
            } else if(isFinished){
                mUploadFailed = true;
            }
        }

        if(isFinished) {
            if(isSucess) notifyProgress(mProcessedImage);
            if (mUploadLatch != null) mUploadLatch.countDown();
        }
    }

    private Set<String> getProcessedPaths(final String pathContainer) {
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place.
        return new HashSet<>(prefs.getStringSet(pathContainer, Collections.emptySet()));
    }

    private void saveProcessedPath(final String pathContainer, final String pathFile) {
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        Set<String> processedPaths = getProcessedPaths(pathContainer);
        processedPaths.add(pathFile);
        prefs.edit().putStringSet(pathContainer, processedPaths).apply();
    }

    private void clearProcessedPaths(final String pathContainer) {
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        prefs.edit().remove(pathContainer).apply();
    }

    private void notifyProgressIndeterminate(){
        GuaNotification.makeProgressNotification(getApplicationContext(),
                NOTIFICATION_ID,
                android.R.drawable.ic_menu_upload,
                mServiceName,
                "Iniciando",
                0, 0, true);
    }

    private void notifyProgress(int current){
        String textCurrent = "Enviando imagens";
        // For example, total 0 and current 0 shows "Nenhuma imagem a ser enviada", total 5 and
        // current 5 shows "Imagens enviadas", and anything else shows the sending text.
        if(current == mTotalImages && current == 0){
            textCurrent = "Nenhuma imagem a ser enviada";
        } else if(current == mTotalImages) {
            textCurrent = "Imagens enviadas";
        }

        GuaNotification.makeProgressNotification(getApplicationContext(),
                NOTIFICATION_ID,
                android.R.drawable.ic_menu_upload,
                mServiceName,
                textCurrent,
                mTotalImages,
                current,
                false);
    }

    @Override
    public Result doWork() {

        // Counters and the finished set start empty on every run.
        mTotalImages = 0;
        mProcessedImage = 0;
        mUploadFailed = false;
        mFinishedPaths.clear();

        mPathContainer = getInputData().getString(EXTRA_PATH_FILE_IMAGES_PRODUCTS);
        final String pathImageEmpresa = Utils.retornaImagemEmpresa(
                getInputData().getString(EXTRA_COMPANY));
        final String cnpjEmpresa = getInputData().getString(EXTRA_CNPJ);
        mServiceName = getInputData().getString(EXTRA_SERVICE_NAME);

        if (StringUtils.isNullOrEmpty(mServiceName)) {
            mServiceName = "Enviando imagens";
        }

        notifyProgressIndeterminate();

        // Without a CNPJ or a list path there is nothing to send, so the run ends as a success.
        if (StringUtils.isNullOrEmpty(cnpjEmpresa) || StringUtils.isNullOrEmpty(mPathContainer)) {
            notifyProgress(mTotalImages);
            return Result.success();
        }

        File file = new File(mPathContainer);

        // A list file that no longer exists is treated as already done.
        if (!file.exists()) {
            notifyProgress(0);
            return Result.success();
        }

        BufferedReader reader = null;
        Set<String> pendingPaths = new LinkedHashSet<>();
        Set<String> processedPaths = getProcessedPaths(mPathContainer);

        try {
            reader = new BufferedReader(new FileReader(file));
            String path;
            while ((path = reader.readLine()) != null) {
                // Blank lines and paths to files that do not exist are neither counted nor queued.
                path = path.replace("\n", "").trim();
                File f = new File(path);
                String absolutePath = f.getAbsolutePath();
                if (!StringUtils.isNullOrEmpty(path) && f.exists()) {
                    mTotalImages++;
                    if (!processedPaths.contains(absolutePath)) {
                        pendingPaths.add(absolutePath);
                    }
                }
            }
            reader.close();

            AmazonImagemService amazonImagemService = new AmazonImagemService(cnpjEmpresa, this);

            // The company image is counted and queued the same way as the product images.
            if (!StringUtils.isNullOrEmpty(pathImageEmpresa) && new File(pathImageEmpresa).exists()) {
                mTotalImages++;
                if (!processedPaths.contains(pathImageEmpresa)) {
                    pendingPaths.add(pathImageEmpresa);
                }
            }
            // Example: 10 existing listed files plus a company image give 11 in total; if 4 were
            // saved earlier, 7 are pending, progress starts at 4 and the latch starts at 7.
            mProcessedImage = mTotalImages - pendingPaths.size();
            // The latch is created before any send, so callbacks that arrive during the send calls
            // already count down.
            mUploadLatch = new CountDownLatch(pendingPaths.size());
            notifyProgress(mProcessedImage);

            if (!StringUtils.isNullOrEmpty(pathImageEmpresa)
                    && new File(pathImageEmpresa).exists()
                    && pendingPaths.contains(pathImageEmpresa)) {
                amazonImagemService.enviaImagensEmpresa(pathImageEmpresa);
            }

            Set<String> productPaths = new LinkedHashSet<>(pendingPaths);
            // Removing the company path keeps it from being sent a second time in the product
            // batch.
            productPaths.remove(pathImageEmpresa);
            if (!productPaths.isEmpty()) {
                amazonImagemService.enviaImagensProdutos(productPaths.toArray(new String[0]));
            }

            // Polls every 500 ms so a stop request is noticed; stopping returns retry and keeps
            // the saved progress.
            while (mUploadLatch.getCount() > 0) {
                if (isStopped()) {
                    return Result.retry();
                }
                mUploadLatch.await(500, TimeUnit.MILLISECONDS);
            }

            // Failures also count the latch down, so the loop ends; a retry then resends only the
            // files not saved as done.
            if (mUploadFailed) {
                return Result.retry();
            }

            // The list file and the saved progress are removed only after every pending upload has
            // succeeded.
            file.delete();
            clearProcessedPaths(mPathContainer);
            notifyProgress(mTotalImages);
            return Result.success();
        } catch (Exception e) {
            GeradorLog.InsereLog1(LogFile.DEBUG, "SendImagesS3Worker#onHandleIntent", e);
            return Result.failure();
        } finally {
            // The reader may already be closed after the loop; closing a BufferedReader a second
            // time has no effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void failedImage(File file, Exception ex) {
        if(ex != null) {
            GeradorLog.InsereLog1(LogFile.DEBUG, "SendImagesS3Worker#uploadImage", ex);
        }
        finishUpload(file, false);
    }

    @Override
    public void processedImage(File file) {
        finishUpload(file, true);
    }
}
