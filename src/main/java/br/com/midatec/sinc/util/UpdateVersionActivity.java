/*
 * Screen that offers an update file: it takes an InternalUpdateResponse from the RESPONSE extra
 * and shows its note text. When the button is tapped, it downloads the file at versaoFixed into
 * the public Downloads folder through the system DownloadManager. A background thread polls that
 * download until it ends, then posts to the main thread, which either opens the file with the
 * package installer or restores the screen. A broadcast receiver registered in onCreate also
 * toasts when the same download succeeds, and the back action ends the process.
 */
package br.com.midatec.sinc.util;

import br.com.midatec.afv.R;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;

import br.com.midatec.util.DataUtil;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UpdateVersionActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers put the InternalUpdateResponse.
     */
    public static String RESPONSE = "response";

    private Button buttonBaixar;
    private TextView observacao;
    private TextView bugVersionTitle;
    private TextView baixando;
    private ImageView imageLogo;
    private LinearProgressIndicator progressIndicator;

    private InternalUpdateResponse response;
    /**
     * Id returned by enqueue; the polling loop and the receiver both use it to pick this
     * download's row or broadcast.
     */
    private long downloadID;

    private void bindViews(){
        observacao = findViewById(R.id.version_observacao);
        progressIndicator = findViewById(R.id.version_progress);
        bugVersionTitle = findViewById(R.id.version_bug_title);
        buttonBaixar = findViewById(R.id.version_baixar);
        imageLogo = findViewById(R.id.version_logo);
        baixando = findViewById(R.id.version_baixando);
        buttonBaixar.setOnClickListener(v -> {

            // Without a response there is no download address, so the tap does nothing.
            if (response != null) {
                hideMainViews();
                progressIndicator.setVisibility(View.VISIBLE);
                baixando.setVisibility(View.VISIBLE);

                // The name is today's date and time with any dashes and colons removed, plus the
                // suffix fixApk, so it changes with the time of each tap.
                String nomearquivo = DataUtil.getHoje() + DataUtil.getHoraCompleta();
                nomearquivo = nomearquivo.replace("-", "");
                nomearquivo = nomearquivo.replace(":", "") + "fixApk";
                File apkFix = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nomearquivo);
                // versaoFixed is taken as the download URL; DownloadManager.Request accepts only
                // http or https URIs.
                Uri uri = Uri.parse(response.getVersaoFixed());
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The download is written to apkFix, the same File later handed to the installer
                // intent.
                request.setDestinationUri(Uri.fromFile(apkFix));
                // The system notification stays after completion, and the file is listed in the
                // Downloads app.
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                );
                request.setDescription("Downloading");
                request.setVisibleInDownloadsUi(true);
                downloadID = manager.enqueue(request);
                // Each tap gets a new single-thread executor for the polling loop, keeping it off
                // the main thread; the Handler on the main looper carries the outcome back to the
                // views.
                Executor executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(new Runnable() {

                    @Override

                    public void run() {

                        boolean finishDownload = false;

                        // Polls the download status until it succeeds, fails or is cancelled
                        while (!finishDownload) {

                            // Each pass reads this download's current row by downloadID.
                            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadID));

                            if (cursor.moveToFirst()) {

                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                                switch (status) {

                                    case DownloadManager.STATUS_FAILED: {

                                        finishDownload = true;

                                        break;

                                    }

                                    // Paused and pending leave finishDownload false, so polling
                                    // continues.
                                    case DownloadManager.STATUS_PAUSED:

                                    case DownloadManager.STATUS_PENDING:

                                        break;

                                    case DownloadManager.STATUS_RUNNING: {

                                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                        if (total >= 0) {

                                            long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                        }

                                        break;

                                    }

                                    case DownloadManager.STATUS_SUCCESSFUL: {

                                        // Success is recorded in the activity field because
                                        // finishDownload alone cannot tell success from failure
                                        // when the main-thread runnable chooses its branch.
                                        mFinishDownload = true;

                                        finishDownload = true;

                                        break;

                                    }

                                }

                            } else {

                                // Cancelling the download removes its row
                                finishDownload = true;

                            }

                            // Closed on every pass so each query's cursor is released.
                            cursor.close();

                        }

                        // View changes must run on the main thread, so the outcome is posted
                        // through the handler.
                        handler.post(new Runnable() {
                            public void run() {

                                progressIndicator.setVisibility(View.GONE);
                                baixando.setVisibility(View.GONE);

                                if (mFinishDownload){

                                    showCompletedDownload();

                                    Toast.makeText(UpdateVersionActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();

                                    // From Android N a file URI cannot be handed to another app,
                                    // so the file is shared through the FileProvider authority
                                    // packageName + ".provider", with permission granted on the
                                    // URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        Uri apkURI = FileProvider.getUriForFile(UpdateVersionActivity.this, getApplicationContext().getPackageName() + ".provider", apkFix);

                                        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);

                                        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // This MIME type makes the system package installer handle
                                        // the intent.
                                        openFileIntent.setDataAndType(apkURI, "application/vnd.android.package-archive");

                                        startActivity(openFileIntent);

                                    } else {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);

                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        intent.setDataAndType(Uri.fromFile(apkFix), "application/vnd.android.package-archive");

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        startActivity(intent);

                                    }


                                } else {

                                    // A failed or cancelled download brings back the screen, so it can be tried again
                                    imageLogo.setVisibility(View.VISIBLE);
                                    observacao.setVisibility(View.VISIBLE);
                                    bugVersionTitle.setVisibility(View.VISIBLE);
                                    buttonBaixar.setVisibility(View.VISIBLE);

                                }
                            }
                        });

                    }

                });


            }
        });

    }

    /**
     * Hides the info views and the button while a download runs; the failure branch shows them
     * again.
     */
    private void hideMainViews(){
        imageLogo.setVisibility(View.GONE);
        observacao.setVisibility(View.GONE);
        bugVersionTitle.setVisibility(View.GONE);
        buttonBaixar.setVisibility(View.GONE);
    }

    /**
     * On success only the logo and title come back, with the title replaced by a success message;
     * the button stays hidden.
     */
    private void showCompletedDownload(){
        imageLogo.setVisibility(View.VISIBLE);
        bugVersionTitle.setVisibility(View.VISIBLE);
        bugVersionTitle.setText("Download realizado com sucesso");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        // Back does not return to an earlier screen: the task moves to the background and the
        // process is ended.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);

        // response stays null when the extra is absent, and then the download button does nothing.
        if (getIntent().getParcelableExtra(RESPONSE) != null){
            response = getIntent().getParcelableExtra(RESPONSE);
        }

        bindViews();

        if (response != null && observacao != null){
            observacao.setText(response.getVersaoObs());
        }

        // Listens for DownloadManager completion broadcasts while the activity exists;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receives every download-complete broadcast; an intent without the id extra yields -1, which
     * does not match an enqueued id.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                // The broadcast comes for a failed download too, so only a successful one is reported
                Cursor cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                    Toast.makeText(UpdateVersionActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
                cursor.close();
            }
        }
    };

    /**
     * Set by the polling thread on success and read in the main-thread runnable to choose the
     * success branch.
     */
    private boolean mFinishDownload;

}
