/*
 * Renders text as a UPC-A barcode bitmap of the requested size. ZXing's MultiFormatWriter produces
 * a bit matrix, which is copied pixel by pixel into black and white.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class ZxingUtils {

    public static Bitmap generateUPCABitmap(String content, int width, int height) {
        Bitmap ret = null;

        try {
            content = Uri.encode(content, "utf-8");

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.UPC_A, width, height);

            ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Set modules become black and all others white, one pixel per matrix cell.
                    ret.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (WriterException e) {
            // An encoding failure is printed and the method returns null.
            e.printStackTrace();
        }

        return ret;
    }

}
