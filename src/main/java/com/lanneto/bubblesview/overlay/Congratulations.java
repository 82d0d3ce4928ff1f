/*
 * Overlay subclass that adds no behaviour, so it inherits the empty update and draw.
 */
package com.lanneto.bubblesview.overlay;

import com.lanneto.bubblesview.Overlay;

public class Congratulations extends Overlay {
}
