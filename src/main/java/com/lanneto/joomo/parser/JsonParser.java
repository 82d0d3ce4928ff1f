/*
 * Turns JSON into instances of the model class with Gson, and writes objects back to JSON. Each
 * constructor builds one Gson instance that both parse methods and create share. Dates either
 * follow Gson's own handling with a fixed pattern or go through the inner DateDeserializer, which
 * reads them as UTC. The stream parse closes its reader and lets errors propagate, while the
 * string parse swallows errors and returns null.
 */
package com.lanneto.joomo.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.lanneto.joomo.utils.LogUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class JsonParser<T> extends ModelParser<T>{

	/**
	 * Default pattern, used by the varargs constructor and copied into DateDeserializer when no
	 * pattern is passed to it.
	 */
	private String Dateformat = "yyyy-MM-dd'T'HH:mm:ss";
	private final Gson mGson;
	
	
	public JsonParser(Class<T> modelClass,String dateformat) {
		super(modelClass);
		
		// create a new Gson instance
		mGson = new GsonBuilder()
						.setDateFormat(dateformat)
						.registerTypeAdapter(Date.class, new DateDeserializer(dateformat))
						.create(); 
	}


	/**
	 * Only a first argument of true installs DateDeserializer; no argument or false leaves dates
	 * to Gson.
	 */
	public JsonParser(Class<T> modelClass,boolean... useGSONDateFormat) {
		super(modelClass);
		if (useGSONDateFormat.length > 0 && useGSONDateFormat[0] ){
			mGson = new GsonBuilder().setDateFormat(Dateformat).registerTypeAdapter(Date.class, new DateDeserializer()).create(); 
		}
		else{ //no custom deserializer, dates are handled by Gson itself
			mGson = new GsonBuilder().setDateFormat(Dateformat).create(); 
		}
	}


	public String create(Object obj){
		return mGson.toJson(obj);
	}
	
	@Override
	public T parse(InputStream in) {
		

		// Kept in the inherited field so that closeStream in the finally block can close it even
		// when Gson throws.
		mReader = new InputStreamReader(in);
	    
	    try {
	    	// create JsonReader from Bytestream
	        JsonReader reader = new JsonReader(mReader);
	        
	        // Read the json from the JsonReader
	        return mGson.fromJson(reader, this.mModelClass);
	            
	    } finally {
  	  		// Close stream
	    	closeStream();
	    }
	}

	@Override
	public T parse(String in) {
		T obj = null;
		
		try {
			obj = mGson.fromJson(in, this.mModelClass);
		} catch (Exception e) {
			// parse failures yield null
		}
			
		
		return obj;
	}
	
	
	private class DateDeserializer implements JsonDeserializer<Date> {
		private String format = Dateformat;
		
		
		public DateDeserializer() {
		}
		
		public DateDeserializer(String format){
			this.format = format;
		}
		
		
	
	     /**
	      * A value that does not match the pattern is logged and becomes null, so one bad date
	      * does not fail the whole parse.
	      */
	     @Override public Date deserialize(JsonElement element, Type arg1,
	             JsonDeserializationContext arg2) {
	    	Date date = null;
	    	
	        String dateString = element.getAsString();
	 
	    	SimpleDateFormat formatter = new SimpleDateFormat(format);
	    	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try{
            	date = formatter.parse(dateString);
	 
            } catch (ParseException e) {
            	LogUtility.e("DateDeserializer", "Failed to parse Date due to: " + e);
            }
	    	
	         return date;
	     }
	 }




}
