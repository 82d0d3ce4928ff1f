/*
 * Converts lengths among pixels, centimeters and inches. Every pixel conversion goes through dpi /
 * 2.54, the number of pixels per centimeter at a given dots-per-inch. The pixel helpers truncate
 * toward zero and, unless allowZero is set, raise any result below 1 to 1. convertUnits picks one
 * of these paths from the pair of units.
 */
package com.syderix.render;

public class UnitConverter
{

    public static final int UNIT_PIXEL = 0;
    public static final int UNIT_CENTIMETER = 1;
    public static final int UNIT_INCH = 2;

    public UnitConverter()
    {
    }

    public static float centimetersToInches(float value)
    {
        return value / 2.54F;
    }

    public static int inchesToCentimetersInt(int value)
    {
        return (int)((double)value * 2.5400000000000001D);
    }

    public static int intCentimetersToInches(int value)
    {
        return (int)((double)value / 2.54D);
    }

    /**
     * Dividing pixels by dpi / 2.54 gives centimeters: at 254 dpi there are 100 pixels per
     * centimeter, so 50 pixels become 0.5.
     */
    public static float scaleByInchRatio(int dpi, int pixels)
    {
        return (float)pixels / centimetersToInches(dpi);
    }

    /**
     * Dividing those centimeters by 2.54 gives inches, which works out to pixels / dpi: 50 pixels
     * at 254 dpi give about 0.197.
     */
    public static float scaleByCentimeterRatio(int dpi, int pixels)
    {
        return scaleByInchRatio(dpi, pixels) / 2.54F;
    }

    public static int scaleByCentimeters(int dpi, float inches, boolean allowZero)
    {
        return scaleToPixels(dpi, (float)(2.54D * inches), allowZero);
    }

    /**
     * At 254 dpi, 0.005 cm gives 0.5, which truncates to 0; without allowZero the method returns 1
     * instead.
     */
    public static int scaleToPixels(int dpi, float centimeters, boolean allowZero)
    {
        int pixels = (int)(centimeters * centimetersToInches(dpi));
        if(allowZero || pixels >= 1)
            return pixels;
        else
            return 1;
    }

    public static float scaleByDpi(int dpi, int pixels)
    {
        return (float)(pixels * 1.0D / centimetersToInches(dpi));
    }

    public static int toPixelCount(float value, boolean allowZero)
    {
        return !allowZero && value < 1.0F ? 1 : (int)value;
    }

    public static float toInches(float value)
    {
        return value / 2.54F;
    }

    // Converts a value between pixel (0), centimeter (1) and inch (2) units at the given dpi
    public static float convertUnits(int fromUnit, int toUnit, float value, int dpi, boolean allowZero)
    {
        // Each break below fires only when check is zero; otherwise control falls through to the
        // following branches, and their assignments replace result.
        int check = BarcodeText.callCount;
        // When both units are equal, the value comes back untouched, so allowZero has no effect in
        // that case.
        if(fromUnit != toUnit)
        {
            float result;
            converted:
            {
                if(fromUnit == 1)
                {
                    if(toUnit == 2)
                    {
                        result = value / 2.54F;
                        if(check == 0)
                            break converted;
                    }
                    result = scaleToPixels(dpi, value, allowZero);
                    if(check == 0)
                        break converted;
                }
                if(fromUnit == 2)
                {
                    if(toUnit == 1)
                    {
                        result = value * 2.54F;
                        if(check == 0)
                            break converted;
                    }
                    result = scaleByCentimeters(dpi, value, allowZero);
                    if(check == 0)
                        break converted;
                }
                // Any source unit other than 1 or 2 is treated as pixels: at 254 dpi, 100 pixels
                // become 1.0 cm, or 100 / 254 inches for any other target.
                float pixelsPerCentimeter = centimetersToInches(dpi);
                if(toUnit == 1)
                {
                    result = value / pixelsPerCentimeter;
                    if(check != 0)
                        result = value / (float)dpi;
                } else
                {
                    result = value / (float)dpi;
                }
            }
            value = result;
        }
        return value;
    }
}
