package br.com.midatec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;

import br.com.midatec.afv.senha.AESUtils;
import br.com.midatec.sinc.model.User;
import br.com.midatec.util.log.MyLog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers over the Android platform: network, device ids, version, files shared through the
 * FileProvider, bitmaps, memory and storage.
 */
public final class AndroidUtil {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private AndroidUtil() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Token that identifies the device and representative to the sync server: their fields,
     * encrypted with the app's AES key.
     */
    public static String getToken(User user) {
        String text = user.getCnpj() + ";" + user.getRepresentante() + ";" + user.getPreposto() + ";"
                + user.getAndroidId() + ";" + user.getDevice();
        return AESUtils.criptografar(text).trim();
    }

    /**
     * Decrypts a Base64 text with the given key (which is also the IV). Returns null when it cannot.
     */
    public static String decryptAES(String encryptionKey, String cipherTransformation, String characterEncoding,
                                    String encrypted) {
        try {
            byte[] key = encryptionKey.getBytes(characterEncoding);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, characterEncoding);
        } catch (Exception e) {
            MyLog.e("AndroidUtil.decryptAES: " + e.getMessage());
            return null;
        }
    }

    /**
     * Ends the activity's task and the process.
     */
    public static void forceClose(Activity activity) {
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Writes the app's logcat to logcat.txt in the given folder.
     */
    public static void printLogCat(String folder) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            InputStream in = process.getInputStream();
            OutputStream out = new FileOutputStream(new File(folder, "logcat.txt"));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            MyLog.e("AndroidUtil.printLogCat: " + e.getMessage());
        }
    }

    public static double getAvailableStorageSizeMB(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes() / (1024.0 * 1024.0);
    }

    /**
     * Heap still available to the app, in MB.
     */
    public static long getAvailableHeapMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (runtime.maxMemory() - used) / (1024 * 1024);
    }

    /**
     * Decodes the image file sampled down to about the requested size.
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its proportions.
     */
    public static Bitmap resizeImage(int width, int height, Bitmap bitmap) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * content:// Uri of the file through the app's FileProvider, to hand to another app.
     */
    public static Uri getEnvidoUriContentProvider(Context context, File file) {
        return FileUriCompat.getUri(context, file);
    }

    /**
     * Chooser to share the images, or null when there are none.
     */
    public static Intent imageCreateChooser(Context context, List<File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getEnvidoUriContentProvider(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    /**
     * Opens the dialer with the number.
     */
    public static void actionDial(Context context, String telefone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (telefone == null ? "" : telefone.trim())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    /**
     * Whether Google Play services are available on the device.
     */
    public static boolean servicesConnected(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
