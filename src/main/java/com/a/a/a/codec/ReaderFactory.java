/*
 * Maps an integer symbology id to a freshly built BarcodeReader subclass, one new instance per
 * call, through a single switch in createReader. The ids form two blocks, 0 to 53 and 101 to 103,
 * with gaps at 6, 17 and 27 to 30; those gaps, ids between the blocks, negatives and anything
 * above 103 all yield null. The class also owns instanceCount, a static counter that BarcodeReader
 * and its setters read and that BarcodeReader.render can raise.
 */
package com.a.a.a.codec;

import com.a.a.a.codec.codabar.CodabarReader;
import com.syderix.lib.core.codec.code39.Code39ExtendedWriter;
import com.syderix.lib.core.codec.code39.Code39CheckedWriter;
import com.syderix.lib.core.codec.upcean.Ean13Addon2Encoder;
import com.syderix.upcean.IssnEncoder;
import com.syderix.upcean.Issn2Encoder;
import com.syderix.upcean.Issn5Encoder;
import com.syderix.upcean.Isbn10Encoder;
import com.syderix.upcean.Isbn10Addon2Encoder;
import com.syderix.upcean.Isbn10Addon5Encoder;
import com.syderix.upcean.Ean8Encoder;
import com.syderix.lib.core.codec.upcean.Ean8Addon2Encoder;
import com.syderix.lib.core.codec.upcean.Ean8Addon5Encoder;
import com.syderix.upcean.Ean13Encoder2;
import com.syderix.upcean.UpceEncoder;
import com.syderix.lib.core.codec.upcean.UpceAddon2Encoder;
import com.syderix.lib.core.codec.upcean.UpceAddon5Encoder;

public class ReaderFactory {
    /**
     * Starts at 0 as a static int; while it stays 0 the range-checked BarcodeReader setters keep
     * accepted values instead of resetting them.
     */
    public static int instanceCount;

    // Creates the encoder for a symbology id; ids without one give null.
    public static BarcodeReader createReader(int type) {
        // Every branch builds a new object, so two calls with the same id never return the same
        // reader; callers must check for null before use.
        switch (type) {
            case 0:
                return new CodabarReader();
            case 1:
                return new com.syderix.engine.core.codec.code11.Code11Writer();
            case 2:
                return new com.syderix.render.engine.codec.numeric.Ean8Writer();
            case 3:
                return new com.syderix.render.engine.codec.alphanumeric.Code39Writer();
            case 4:
                return new Code39ExtendedWriter();
            case 5:
                return new Code39CheckedWriter();
            // No case exists for id 6, so it falls to the default and returns null.
            case 7:
                return new Ean8Encoder();
            case 8:
                return new Ean8Addon2Encoder();
            case 9:
                return new Ean8Addon5Encoder();
            case 10:
                // Written fully qualified because another class named Ean13Encoder, built for id
                // 51, lives in a different package and both cannot be imported by simple name.
                return new com.syderix.upcean.Ean13Encoder();
            case 11:
                return new com.syderix.lib.core.codec.upcean.Ean13Addon5Encoder();
            case 12:
                return new Ean13Addon2Encoder();
            case 13:
                return new IssnEncoder();
            case 14:
                return new Issn5Encoder();
            case 15:
                return new Isbn10Encoder();
            case 16:
                return new Isbn10Addon2Encoder();
            // Id 17 has no case; ids 18 and 19 both construct the same Ean13Writer class.
            case 18:
                return new com.syderix.render.engine.codec.numeric.Ean13Writer();
            case 19:
                return new com.syderix.render.engine.codec.numeric.Ean13Writer();
            case 20:
                return new com.syderix.render.engine.codec.numeric.UpcAWriter();
            case 21:
                return new com.syderix.lib.core.codec.ean.UpcEWriter();
            case 22:
                return new com.syderix.engine.core.codec.code128.Code128Writer();
            case 23:
                return new com.syderix.engine.core.codec.code128.Code128AWriter();
            case 24:
                return new com.syderix.engine.core.codec.code128.Code128BWriter();
            case 25:
                return new com.syderix.engine.core.codec.code128.Code128CWriter();
            case 26:
                return new com.syderix.engine.core.codec.code128.SymbolEncoder();
            // Ids 27 to 30 are absent and return null.
            case 31:
                return new com.syderix.encoder.core.codec.msi.BaseDigitBarcode();
            case 32:
                return new com.syderix.encoder.core.codec.msi.Variant32Barcode();
            case 33:
                return new com.syderix.lib.core.codec.digit.Variant33Barcode();
            case 34:
                return new com.syderix.encoder.core.codec.msi.Variant34Barcode();
            case 35:
                return new com.syderix.encoder.core.codec.msi.Variant35Barcode();
            case 36:
                return new com.syderix.sdk.core.codec.postal.PostnetWriter();
            case 37:
                return new com.syderix.sdk.core.codec.postal.PlanetWriter();
            case 38:
                return new com.syderix.sdk.core.codec.postal.AustraliaPostWriter();
            case 39:
                return new com.syderix.sdk.core.codec.postal.AlphanumericLinearWriter();
            case 40:
                return new Ean13Encoder2();
            case 41:
                return new com.syderix.lib.core.codec.upcean.Ean13Encoder2Addon2();
            case 42:
                return new com.syderix.lib.core.codec.upcean.Ean13Encoder2Addon5();
            case 43:
                return new UpceEncoder();
            case 44:
                return new UpceAddon2Encoder();
            case 45:
                return new UpceAddon5Encoder();
            case 46:
                return new Issn2Encoder();
            case 47:
                return new Isbn10Addon5Encoder();
            case 48:
                return new com.a.a.a.e.codec.Itf14Encoder();
            case 49:
                return new com.syderix.lib.core.codec.linear.Code2of5Encoder();
            case 50:
                return new com.a.a.a.e.codec.FiveRowEncoder();
            case 51:
                return new com.a.a.a.e.codec.Ean13Encoder();
            case 52:
                return new com.a.a.a.e.codec.AsciiEncoder();
            case 53:
                return new com.a.a.a.e.codec.StackedSymbolEncoder();
            // After 53 the next id handled is 101; everything between returns null.
            case 101:
                return new com.syderix.render.core.codec.pdf417.Pdf417Encoder();
            case 102:
                return new com.syderix.engine.core.codec.datamatrix.MatrixEncoder();
            case 103:
                return new com.a.a.a.qrcode.QrTables();

            default:
                // Unknown ids give null rather than an exception.
                return null;
        }
    }

}
