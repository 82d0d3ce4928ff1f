/*
 * Reads XML into the model class with the Simple XML Persister. Both overloads build a fresh
 * Persister, print any failure and return null, and the stream overload leaves the stream open.
 */
package com.lanneto.joomo.parser;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParser extends ModelParser {

	public XmlParser(Class modelClass) {
		
		super(modelClass);
	}

	@Override
	public Object parse(InputStream istream) {
		Object obj = null;
	    Serializer serializer = new Persister();
		try {
			obj = serializer.read(mModelClass, istream);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public Object parse(String string) {
		Object obj = null;
	    Serializer serializer = new Persister();
		try {
			obj = serializer.read(mModelClass, string);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return obj;
	}

}
