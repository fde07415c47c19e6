package com.solritra.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.solritra.controller.ServerAddresses;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.LibraryAudiobook;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens, the services and the controllers.
 */
public class Utils {

    /**
     * Describes the active network for error reports, e.g. "WIFI connected" or "MOBILE LTE
     * disconnected"; "NONE" when there is no active network.
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return "NONE";
        }
        String subtype = info.getSubtypeName();
        return info.getTypeName().concat(subtype != null && !subtype.isEmpty() ? " ".concat(subtype) : "")
                .concat(info.isConnected() ? " connected" : " disconnected");
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The lower-case text after the last dot of the file name, or null when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase();
    }

    /**
     * SHORT_FORMAT gives "1h 05m", "12m" or "40s" instead of "1:05:00", "12:00" or "00:40".
     */
    public enum Format {
        SHORT_FORMAT
    }

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Sets a font from the assets folder, e.g. "MaisonNeue-Bold.otf". Each font file is loaded
     * once and reused.
     */
    public static void setFont(TextView view, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
            typefaces.put(fontName, typeface);
        }
        view.setTypeface(typeface);
    }

    /**
     * "1:02:03" from 3723000, or "02:03" when there is less than an hour.
     */
    public static String formatMillisecondsToHoursMinutesAndSeconds(long milliseconds) {
        return formatSecondsToHoursMinutesAndSeconds((int) (milliseconds / 1000));
    }

    public static String formatMillisecondsToHoursMinutesAndSeconds(long milliseconds, Format format) {
        if (format != Format.SHORT_FORMAT) {
            return formatMillisecondsToHoursMinutesAndSeconds(milliseconds);
        }
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm", hours, minutes);
        } else if (minutes > 0) {
            return String.format(Locale.US, "%dm", minutes);
        }
        return String.format(Locale.US, "%ds", seconds);
    }

    public static String formatSecondsToHoursMinutesAndSeconds(int seconds) {
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return formatSecondsToMinutesAndSeconds(seconds);
    }

    /**
     * "75:30" from 4530: the minutes are not split into hours.
     */
    public static String formatSecondsToMinutesAndSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The share of the duration already listened to, in whole percent: a time left of 30 out of
     * 120 gives 75. A duration of 0 gives 0.
     */
    public static long getPercentageCompleted(long timeLeft, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (duration - timeLeft) * 100 / duration;
    }

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The versionName of the installed package, or "" if the package can't be read.
     */
    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPushNotificationsEnabled(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * The store page of the audiobook, e.g. BASE_URL/audiobook/42/the-title-first-author.
     * DeepLinkActivity opens audiobook/{id} links and ignores the words after the id.
     */
    public static String getShareURL(Audiobook audiobook) {
        List<Author> authorList = audiobook.getAuthorList();
        String author = authorList != null && !authorList.isEmpty() ? authorList.get(0).getName() : null;
        return getShareURL(audiobook.getCode(), audiobook.getTitle(), author);
    }

    /**
     * The store page of the library book's audiobook; the author comes from the list given, as a
     * library book's audiobook does not carry its authors.
     */
    public static String getShareURL(LibraryAudiobook libraryAudiobook, List<AuthorAudiobook> authorAudiobookList) {
        Audiobook audiobook = libraryAudiobook.getAudiobook();
        String author = authorAudiobookList != null && !authorAudiobookList.isEmpty()
                ? authorAudiobookList.get(0).getAuthor().getName() : null;
        return getShareURL(audiobook.getCode(), audiobook.getTitle(), author);
    }

    private static String getShareURL(Integer audiobookId, String title, String author) {
        String words = (title != null ? title : "").concat(author != null ? " ".concat(author) : "");
        String slug = words.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return ServerAddresses.BASE_URL.getValue().concat("/audiobook/").concat(String.valueOf(audiobookId))
                .concat(slug.isEmpty() ? "" : "/".concat(slug));
    }

    /**
     * Decodes an image at the smallest power-of-two reduction that still covers the requested
     * width and height; null if the bytes are not an image.
     */
    public static Bitmap decodeBitmapFromByteArray(byte[] data, int requestedWidth, int requestedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= requestedHeight
                && options.outWidth / (inSampleSize * 2) >= requestedWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
