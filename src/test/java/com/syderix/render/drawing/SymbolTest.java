package com.syderix.render.drawing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.a.a.a.codec.ReaderFactory;
import com.a.a.a.tags.TextTokenizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A symbol laid out and drawn by Symbol (bars and spaces, gaps, grid rows) reads back as its text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SymbolTest {

	/**
	 * Encodes the text, draws the symbol on a bitmap and returns what zxing decodes. If nothing
	 * can be read, zxing throws NotFoundException.
	 */
	static String drawAndRead(int symbology, String text, int moduleWidth, int barHeight) throws Exception {
		TextTokenizer tokenizer = new TextTokenizer();
		tokenizer.setText(text, "");
		Symbol symbol = new Symbol();
		symbol.setEncoder(ReaderFactory.createReader(symbology));
		assertEquals(0, symbol.getEncoder().validate(tokenizer));
		assertEquals(0, symbol.getEncoder().render(tokenizer));
		symbol.configure(false, 0, 0, true);
		assertEquals(0, symbol.encode(tokenizer));
		symbol.buildLabels(tokenizer.getTokens(true), tokenizer.getTokens(false));
		// The module width and the bar or row height, both in pixels.
		symbol.scale = moduleWidth;
		symbol.barHeight = barHeight;
		symbol.applyColors();
		symbol.adjustMargins(false, 0, 0, true);
		symbol.fit(false, 1);
		// A 20 px margin on each side gives zxing the quiet zone it needs to find the symbol.
		Bitmap bitmap = Bitmap.createBitmap(symbol.getWidth() + 40, symbol.getHeight() + 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// An ARGB_8888 bitmap starts transparent, which the luminance source would read as black,
		// so it is filled white first.
		canvas.drawColor(0xffffffff);
		symbol.drawRotated(canvas, new Paint(), 0, new RectF(20, 20, bitmap.getWidth() - 20, bitmap.getHeight() - 20));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// TRY_HARDER lets zxing spend more effort on the image.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	@Test
	public void linearSymbolsReadBack() throws Exception {
		// UPC-A reads back with the check digit the encoder appended: 01234567890 becomes
		// 012345678905.
		assertEquals("012345678905", drawAndRead(40, "01234567890", 2, 80));
		// Code 39: wide elements drawn three modules wide, a gap between characters
		assertEquals("CODE39", drawAndRead(3, "CODE39", 2, 80));
		// UPC-E ending in 3: expanded as 01230000045 for its check digit 1
		assertEquals("01234531", drawAndRead(43, "123453", 2, 80));
	}

	@Test
	public void gridRowsReadBack() throws Exception {
		// Module width and height are both 4, so the cells are square.
		assertEquals("Optimum 0123", drawAndRead(102, "Optimum 0123", 4, 4));
		// PDF417's rows top to bottom; DataBar Expanded Stacked rows alternate their first colour, small enough for
		// zxing to scan every row
		assertEquals("Optimum 0123", drawAndRead(101, "Optimum 0123", 2, 8));
		assertEquals("(01)98898765432106(3202)012345", drawAndRead(53, "(01)98898765432106(3202)012345", 1, 4));
		// a short last row at an odd index keeps the colours of its index
		assertEquals("(01)00012345678905(10)ABC123", drawAndRead(53, "(01)00012345678905(10)ABC123", 2, 12));
	}
}
