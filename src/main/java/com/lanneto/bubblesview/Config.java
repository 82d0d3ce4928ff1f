/*
 * Holds the image resource ids, digit-font glyph layout, and touch and frame-rate tuning for the
 * bubbles view. Callers fill the public fields and may set a frame through setFrame.
 * validateConfig checks the result and throws an Exception whose message names the first missing
 * or inconsistent value. copy builds a separate instance: vectors are cloned, each FontChar and
 * the frame are copied, and scalar fields are assigned.
 */
package com.lanneto.bubblesview;

import com.lanneto.glkit.FontChar;
import com.lanneto.glkit.Rect;

import java.util.Vector;

public class Config {
    /**
     * Image ids are plain ints, and validateConfig treats 0 as unset for every single-id field.
     */
    public int overlayWhiteImageName;
    public int overlayBlackImageName;
    
    /**
     * validateConfig requires this to be non-null and non-empty but never checks the colour vector
     * beside it. copy clones both, so both must be non-null.
     */
    public Vector<Integer> bubbleImageNames;
    public Vector<Integer> bubbleImageTransparentPixelColors;
    
    public int bubbleDigitFontImageName;
    public Integer bubbleDigitFontTransparentPixelColor;
    /**
     * validateConfig demands exactly one entry per charmap character, so the default 11-character
     * charmap needs 11 entries.
     */
    public Vector<FontChar> bubbleDigitFontChars;
    public String bubbleDigitFontCharmap = "0123456789x";
    public float bubbleDigitFontCharAdvance;
    public float bubbleDigitFontScale;
    
    public Vector<Integer> particleImageNames;
    public Vector<Integer> particleImageTransparentPixelColors;
    
    public int msgCongratulationsImageName;
    public int msgReachedNextTier1ImageName;
    public int msgReachedNextTier2ImageName;
    
    /**
     * Stays null until setFrame is called, and frameSpecified records that the call happened.
     */
    private Rect frame;
    private boolean frameSpecified = false;
    
    public int preferredFramesPerSecond = 60;
    public float touchForceAmount = 600.0f;
    public float touchForceEffectiveRadius = 250.0f;
    
    
    /**
     * Vector.clone copies the list but shares its Integer elements, which are immutable. FontChar
     * entries are mutable, so each one is copied with FontChar.copy. Every vector field must be
     * non-null here, or the clone or the loop throws NullPointerException.
     */
    public Config copy() {
        Config c = new Config();
        c.overlayWhiteImageName = this.overlayWhiteImageName;
        c.overlayBlackImageName = this.overlayBlackImageName;
        
        c.bubbleImageNames = (Vector<Integer>)(this.bubbleImageNames.clone());
        c.bubbleImageTransparentPixelColors = (Vector<Integer>)(this.bubbleImageTransparentPixelColors.clone());
        
        c.bubbleDigitFontImageName = this.bubbleDigitFontImageName;
        c.bubbleDigitFontTransparentPixelColor = this.bubbleDigitFontTransparentPixelColor;
        
        c.bubbleDigitFontChars = new Vector<FontChar>(this.bubbleDigitFontChars.size());
        for (FontChar fc : this.bubbleDigitFontChars) {
            c.bubbleDigitFontChars.add(fc.copy());
        }
        
        c.bubbleDigitFontCharmap = this.bubbleDigitFontCharmap;
        c.bubbleDigitFontCharAdvance = this.bubbleDigitFontCharAdvance; 
        c.bubbleDigitFontScale = this.bubbleDigitFontScale;
        
        c.particleImageNames = (Vector<Integer>)(this.particleImageNames.clone());
        c.particleImageTransparentPixelColors = (Vector<Integer>)(this.particleImageTransparentPixelColors.clone()); 
        
        c.msgCongratulationsImageName = this.msgCongratulationsImageName;
        c.msgReachedNextTier1ImageName = this.msgReachedNextTier1ImageName;
        c.msgReachedNextTier2ImageName = this.msgReachedNextTier2ImageName;
        
        // frame is only set through setFrame, so it may still be null.
        c.frame = (this.frame != null) ? this.frame.copy() : null;
        
        c.preferredFramesPerSecond = this.preferredFramesPerSecond;
        
        c.touchForceAmount = this.touchForceAmount;
        c.touchForceEffectiveRadius = this.touchForceEffectiveRadius;
        
        return c;
    }
    
    public void setFrame(Rect frame) {
        // Storing a copy keeps later changes to the caller's Rect out of this config. A null
        // argument throws NullPointerException.
        this.frame = frame.copy();
        this.frameSpecified = true;
    }
    
    /**
     * The checks run in a fixed order and the first failure throws, so each call reports only one
     * problem.
     */
    public void validateConfig() throws Exception {
        if (overlayWhiteImageName == 0) {
            throw new Exception("Invalid overlay white image name.");
        }
        if (overlayBlackImageName == 0) {
            throw new Exception("Invalid overlay black image name.");
        }
        if (bubbleImageNames == null || bubbleImageNames.size() == 0) {
            throw new Exception("There are no bubble image names.");
        }
        if (bubbleDigitFontImageName == 0) {
            throw new Exception("Invalid bubble digit font image name.");
        }
        if (bubbleDigitFontChars == null || bubbleDigitFontChars.size() == 0) {
            throw new Exception("There are no bubble font characters.");
        }
        if (bubbleDigitFontCharmap == null || bubbleDigitFontCharmap.isEmpty()) {
            throw new Exception("Invalid bubble digit font charmap.");
        }
        // Example: the charmap "0123456789x" has length 11, so 10 or 12 glyphs fail here.
        if (bubbleDigitFontChars.size() != bubbleDigitFontCharmap.length()) {
            throw new Exception("There are should be exactly " + bubbleDigitFontCharmap.length() + " characters in the digit font: charmap is: " + bubbleDigitFontCharmap);
        }
        if (particleImageNames == null || particleImageNames.size() == 0) {
            throw new Exception("There are no particle image names.");
        }
        if (msgCongratulationsImageName == 0) {
            throw new Exception("Invalid congratulations message image name.");
        }
        if (msgReachedNextTier1ImageName == 0) {
            throw new Exception("Invalid reached next tier 1 message image name.");
        }
        if (msgReachedNextTier2ImageName == 0) {
            throw new Exception("Invalid reached next tier 2 message image name.");
        }
        // A rate of zero or below is rejected.
        if (preferredFramesPerSecond <= 0) {
            throw new Exception("Invalid preferred framerate.");
        }
    }
}
