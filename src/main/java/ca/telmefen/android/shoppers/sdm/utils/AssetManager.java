/*
 * Turns font files stored as raw resources into Typeface objects and caches them by name for the
 * life of the process. getTypeface checks the static map first. On a miss it maps the name
 * constant to a raw resource id and calls fileStreamTypeface. That method copies the resource to a
 * temporary file, builds the Typeface from the file and deletes the file. getDefaultFont is a
 * shortcut that goes through the same cache.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import ca.telmefen.android.shoppers.sdm.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class AssetManager {
    /**
     * The HashMap to cache Typefaces
     */
    private static HashMap<String, Typeface> typefaceMap;

    /**
     * Each constant is both a cache key and the selector getTypeface uses to pick the raw resource
     * with the same base name.
     */
    public static final String TYPEFACE_TRADE_GOTHIC = "trade_gothic.ttf";
    public static final String TYPEFACE_TRADE_GOTHIC_BOLD = "trade_gothic_bold.ttf";
    public static final String TYPEFACE_TRADE_GOTHIC_BOLD_CONDENSED = "trade_gothic_bold_condensed.ttf";
    public static final String TYPEFACE_TRADE_GOTHIC_CONDENSED = "trade_gothic_condensed.ttf";
    public static final String TYPEFACE_VERMONT = "vermont_std.otf";
    public static final String TYPEFACE_ROBOTO_REGULAR = "roboto_regular.ttf";
    public static final String TYPEFACE_ROBOTO_MEDIUM = "roboto_medium.ttf";
    public static final String TYPEFACE_ROBOTO_CONDENSED_BOLD = "roboto_condensed_bold.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD = "roboto_bold.ttf";

    /**
     * Typeface.createFromFile needs a path, so the raw bytes are written to disk first. Returns
     * null when resId is 0, when the temp directory neither exists nor can be created, or when an
     * IOException is thrown during the copy.
     */
    private static Typeface fileStreamTypeface(Context context, int resId) {
        Typeface typeface = null;
        if (resId == 0) return typeface;
        // Every call uses the same directory and file name, so each call overwrites the file the
        // previous call deleted.
        String tmpPath = context.getCacheDir() + "/tmp";
        File dir = new File(tmpPath);
        if (dir.exists() || dir.mkdirs()) {
            InputStream inputStream = context.getResources().openRawResource(resId);
            String tmpFilePath = tmpPath + "/tmp.raw";
            try {
                // The buffer is sized from available(). The loop then copies chunk by chunk until
                // read returns -1 or 0.
                byte[] buffer = new byte[inputStream.available()];
                OutputStream output = new BufferedOutputStream(new FileOutputStream(tmpFilePath));
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len <= 0) break;
                    output.write(buffer, 0, len);
                }
                // The stream is closed before createFromFile so all buffered bytes are on disk
                // when the font is read.
                output.close();
                Typeface created = Typeface.createFromFile(tmpFilePath);
                // The file is only needed while the Typeface is built, so it is removed right
                // after.
                new File(tmpFilePath).delete();
                inputStream.close();
                return created;
            } catch (IOException e) {
            }
        }
        return typeface;
    }

    /**
     * Shares the cache with every other getTypeface call for the regular constant.
     */
    public static Typeface getDefaultFont(Context context) {
        return getTypeface(context, TYPEFACE_ROBOTO_REGULAR);
    }

    /**
     * Function to Return Override Typefaces
     *
     * @param context  app context
     * @param typeface name of the asset font
     * @return font returned
     */
    public static Typeface getTypeface(Context context, String typeface) {
        // Lazy creation means the map exists only after the first font request.
        if (typefaceMap == null) {
            typefaceMap = new HashMap<>();
        }
        Typeface value = typefaceMap.get(typeface);
        // A name that matches no constant keeps resId 0, so fileStreamTypeface returns null at
        // once. That null is stored, but get still yields null, so the lookup repeats on every
        // such call.
        if (value == null) {
            int resId = 0;
            if (TextUtils.equals(typeface, TYPEFACE_TRADE_GOTHIC)) {
                resId = R.raw.trade_gothic;
            } else if (TextUtils.equals(typeface, TYPEFACE_TRADE_GOTHIC_BOLD)) {
                resId = R.raw.trade_gothic_bold;
            } else if (TextUtils.equals(typeface, TYPEFACE_TRADE_GOTHIC_BOLD_CONDENSED)) {
                resId = R.raw.trade_gothic_bold_condensed;
            } else if (TextUtils.equals(typeface, TYPEFACE_TRADE_GOTHIC_CONDENSED)) {
                resId = R.raw.trade_gothic_condensed;
            } else if (TextUtils.equals(typeface, TYPEFACE_VERMONT)) {
                resId = R.raw.vermont_std;
            } else if (TextUtils.equals(typeface, TYPEFACE_ROBOTO_REGULAR)) {
                resId = R.raw.roboto_regular;
            } else if (TextUtils.equals(typeface, TYPEFACE_ROBOTO_MEDIUM)) {
                resId = R.raw.roboto_medium;
            } else if (TextUtils.equals(typeface, TYPEFACE_ROBOTO_CONDENSED_BOLD)) {
                resId = R.raw.roboto_condensed_bold;
            } else if (TextUtils.equals(typeface, TYPEFACE_ROBOTO_BOLD)) {
                resId = R.raw.roboto_bold;
            }
            value = fileStreamTypeface(context, resId);
            typefaceMap.put(typeface, value);
        }
        return value;
    }
}
