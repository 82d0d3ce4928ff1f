package com.a.a.a.codec;

import static org.junit.Assert.assertEquals;

import com.a.a.a.tags.TextTokenizer;
import com.syderix.render.drawing.Settings2;

import org.junit.Test;

/** The README's example: a symbology's encoder from the factory, the text through the tokenizer, the bars. */
public class ReaderFactoryExampleTest {

	/** The modules of the symbol, 1 for a bar and 0 for a space. */
	static String pattern(int symbology, String text) {
		BarcodeReader reader = ReaderFactory.createReader(symbology);
		TextTokenizer tokenizer = new TextTokenizer();
		tokenizer.setText(text, "");
		// validate and render give 0 on success. Any other code fails the test here.
		assertEquals(0, reader.validate(tokenizer));
		assertEquals(0, reader.render(tokenizer));
		int[] data = reader.readData(tokenizer);
		if (reader.applyStartMode(false)) {
			data = reader.decodeData(data);
		}
		StringBuilder modules = new StringBuilder();
		for (Settings2 element : reader.buildSegments(data)) {
			for (int i = 0; i < element.getScaleX(); i++) {
				// Variant 0 is a bar and any other value a space. Each element is repeated for its
				// getScaleX() modules.
				modules.append(element.getVariant() == 0 ? '1' : '0');
			}
		}
		return modules.toString();
	}

	/**
	 * 40, 10 and 33 are the factory's symbology numbers for UPC-A, EAN-13 and MSI, as the comments
	 * below show.
	 */
	@Test
	public void upcAAndEan13GiveTheStandardsBarsAndSpaces() {
		// UPC-A 01234567890 + check digit 5: guards 101, left digits in odd parity, centre 01010, right digits
		assertEquals("101" + "0001101" + "0011001" + "0010011" + "0111101" + "0100011" + "0110001"
				+ "01010" + "1010000" + "1000100" + "1001000" + "1110100" + "1110010" + "1001110" + "101",
				pattern(40, "01234567890"));
		// EAN-13 400638133393 + check digit 1: the first digit 4 sets the parity of the left six (L G L L G G)
		assertEquals("101" + "0001101" + "0100111" + "0101111" + "0111101" + "0001001" + "0110011"
				+ "01010" + "1000010" + "1000010" + "1000010" + "1110100" + "1000010" + "1100110" + "101",
				pattern(10, "400638133393"));
	}

	@Test
	public void msiWritesAModulo11CheckOfTenAsTheDigits10() {
		// MSI 6, check 10: start 110, each digit's four bits (0 = 100, 1 = 110), stop 1001
		assertEquals("110" + "100110110100" + "100100100110" + "100100100100" + "1001", pattern(33, "6"));
	}
}
