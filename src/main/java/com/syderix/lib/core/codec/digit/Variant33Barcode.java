/*
 * Builds one Symbol2 from MSI digit values, packed with ArrayPacker.pack and carrying the
 * inherited padding; when reverse is set, the values first pass through decodeData, which
 * delegates to appendMod11Check.
 */
package com.syderix.lib.core.codec.digit;

import com.syderix.encoder.core.codec.msi.BaseDigitBarcode;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Symbol2;

/** MSI with a modulo 11 check digit. */
public class Variant33Barcode extends BaseDigitBarcode{
	public Variant33Barcode(){
		this.orientation = 33;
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
		return this.appendMod11Check(val);
	}
}
