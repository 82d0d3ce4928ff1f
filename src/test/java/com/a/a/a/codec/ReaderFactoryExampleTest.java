package com.a.a.a.codec;

import static org.junit.Assert.assertEquals;

import com.a.a.a.tags.TextTokenizer;
import com.syderix.render.drawing.Settings2;

import org.junit.Test;

/** The README's example: a symbology's encoder from the factory, the text through the tokenizer, the bars. */
public class ReaderFactoryExampleTest {

	/** The encoder's data for the text (and add-on), check digit included. */
	static int[] encode(BarcodeReader reader, TextTokenizer tokenizer, String text, String addOn) {
		tokenizer.setText(text, addOn);
		assertEquals(0, reader.validate(tokenizer));
		assertEquals(0, reader.render(tokenizer));
		int[] data = reader.readData(tokenizer);
		if (reader.applyStartMode(false)) {
			data = reader.decodeData(data);
		}
		return data;
	}

	/** The modules of the elements, 1 for a bar and 0 for a space. */
	static String modules(Settings2[] elements) {
		StringBuilder modules = new StringBuilder();
		for (Settings2 element : elements) {
			for (int i = 0; i < element.getScaleX(); i++) {
				modules.append(element.getVariant() == 0 ? '1' : '0');
			}
		}
		return modules.toString();
	}

	/** The modules of the symbol. */
	static String pattern(int symbology, String text) {
		BarcodeReader reader = ReaderFactory.createReader(symbology);
		return modules(reader.buildSegments(encode(reader, new TextTokenizer(), text, "")));
	}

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

	@Test
	public void anEan13AddOnTakesTheParitiesOfItsChecksum() {
		// add-on 00009: 3 x (0 + 0 + 9) + 9 x (0 + 0) = 27, checksum 7, parities L G L G L; guard 1011, separators 01
		BarcodeReader reader = ReaderFactory.createReader(11);
		TextTokenizer tokenizer = new TextTokenizer();
		encode(reader, tokenizer, "400638133393", "00009");
		assertEquals("1011" + "0001101" + "01" + "0100111" + "01" + "0001101" + "01" + "0100111" + "01" + "0001011",
				modules(reader.buildSegmentsAt(tokenizer.getTokens(false), 1)));
	}
}
