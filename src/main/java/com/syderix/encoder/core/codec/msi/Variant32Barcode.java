/*
 * Digit barcode variant with orientation 32 and automatic start mode. When the inherited reverse
 * field is set, buildSymbols appends one modulo 10 check digit before packing, so "12" is packed
 * as "125".
 */
package com.syderix.encoder.core.codec.msi;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Symbol2;

public class Variant32Barcode extends BaseDigitBarcode{
	public Variant32Barcode(){
		this.orientation = 32;
		this.startMode = MODE_AUTO;
	}

	@Override
	public Symbol2[] buildSymbols(int[] values, boolean loadOld){
		values = reverse ? decodeData(values) : values;
		Symbol2[] retSymbol = { new Symbol2() };
		retSymbol[0].data = ArrayPacker.pack(values);
		retSymbol[0].padding = padding;
		return retSymbol;
	}

	@Override
	public final int[] decodeData(int[] val){
		return this.appendModulo10Check(val);
	}	
}
