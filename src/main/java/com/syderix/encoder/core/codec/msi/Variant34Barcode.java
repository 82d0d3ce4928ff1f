/*
 * Digit barcode variant with orientation 34. When the inherited reverse field is set, it appends
 * two modulo 10 checks, the second computed over the data plus the first: "12" becomes "125", then
 * "1255".
 */
package com.syderix.encoder.core.codec.msi;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Symbol2;

public class Variant34Barcode extends BaseDigitBarcode{
	public Variant34Barcode(){
		this.orientation = 34;
		this.startMode = MODE_AUTO;
	}

	@Override
	public Symbol2[] buildSymbols(int[] val, boolean encd){
		val = reverse ? decodeData(val) : val;
		Symbol2[] retSymbol = { new Symbol2() };
		retSymbol[0].data = ArrayPacker.pack(val);
		retSymbol[0].padding = padding;
		return retSymbol;
	}

	@Override
	public final int[] decodeData(int[] val){
		return this.appendModulo10Check(this.appendModulo10Check(val));
	}
}
