package com.solritra.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.solritra.solriTra;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the app's log for the debug mail: the log lines of this process are written to a
 * folder in the cache, which is then zipped for the attachment.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Logger {

    @App
    solriTra solriTra;

    /**
     * Writes the app's log ("logcat -d") to logcat.txt in a "logs" folder of the cache
     * and returns the folder. If logcat can't be run, the folder holds only what it already had.
     */
    public File getLogs() {
        File logDir = new File(getCacheDir(), "logs");
        logDir.mkdirs();
        File logFile = new File(logDir, "logcat.txt");
        try {
            // An app may read only its own log lines, so no filter is needed.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(logFile)) {
                copy(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logDir;
    }

    /**
     * Zips the file, or each file directly inside the folder, into "<name>.zip" in the cache and
     * returns the zip.
     */
    public File zipFile(File file) {
        File zip = new File(getCacheDir(), file.getName().concat(".zip"));
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (files != null) {
                for (File entry : files) {
                    if (entry.isFile()) {
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        try (InputStream in = new FileInputStream(entry)) {
                            copy(in, out);
                        }
                        out.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zip;
    }

    /**
     * E.g. "Google Pixel 4".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER.concat(" ").concat(Build.MODEL);
    }

    /**
     * E.g. "Android 11".
     */
    public String getAndroidVersion() {
        return "Android ".concat(Build.VERSION.RELEASE);
    }

    /**
     * The versionName of the installed package, or "" if the package can't be read.
     */
    public String getAppVersion() {
        try {
            return solriTra.getPackageManager().getPackageInfo(solriTra.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's cache on the shared storage, which the mail app can read, or its private cache
     * when there is no shared storage.
     */
    private File getCacheDir() {
        File cacheDir = solriTra.getExternalCacheDir();
        return cacheDir != null ? cacheDir : solriTra.getCacheDir();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
