/*
 * Declares the TextureDrawBuffer type in this package, with no members.
 */
package com.lanneto.glkit;

public class TextureDrawBuffer {
}
