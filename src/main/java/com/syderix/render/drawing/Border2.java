package com.syderix.render.drawing;

/**
 * The border drawn around a barcode: a box whose margins are the border's thickness.
 */
class Border2 extends Metrics {
}
