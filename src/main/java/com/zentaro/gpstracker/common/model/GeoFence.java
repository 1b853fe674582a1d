/*
 * Holds a named circular area (center, radius, type code, SMS flag) and writes it to or reads it
 * from an object stream as a run of name/value string pairs ended by an empty pair. The decoding
 * constructor assigns each pair by key until that terminator, so what encode writes reads back
 * field for field.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GeoFence {
	private static final String KEY_NAME = "name";
	private static final String KEY_LAT = "latitude";
	private static final String KEY_LON = "longitude";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_TYPE = "type";
	private static final String KEY_SMSALARM = "sms_alarm";
	
	private String _name = null;
	private int _lat = 0;
	private int _lon = 0;
	private int _radius = 0;
	/**
	 * Kept as the int code of a GeofenceType, 1 for IN by default; any int is accepted.
	 */
	private int _type = GeofenceType.IN.getValue();
	private Boolean _smsalarm = false;
	
	public GeoFence(){
	}
	
	public GeoFence(final ObjectInputStream decoder) throws IOException{
		this();
		
		if (decoder == null){
			throw new NullPointerException();
		}
		
		// Keys may come in any order; unknown keys are skipped and a repeated key overwrites the
		// earlier value.
		while (true){
			NameValuePair nvp = new NameValuePair(decoder);
			
			if (!nvp.hasData()){
				break;
			}else if (nvp.getName().equals(KEY_NAME)){
				// A null name is encoded as an empty string, so it reads back as "".
				this._name = nvp.getValue();
			}else if (nvp.getName().equals(KEY_LAT)){
				// A non-numeric value throws NumberFormatException out of the constructor.
				this._lat = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_LON)){
				this._lon = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_RADIUS)){
				this._radius = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_TYPE)){
				this._type = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_SMSALARM)){
				this._smsalarm = Boolean.valueOf(nvp.getValue());
			}
		}
	}
	
	public void encode(final ObjectOutputStream encoder) throws IOException {
		if (encoder == null){
			throw new NullPointerException();
		}
		
		new NameValuePair(KEY_NAME, this._name).encode(encoder);
		new NameValuePair(KEY_LAT, Integer.toString(this._lat)).encode(encoder);
		new NameValuePair(KEY_LON, Integer.toString(this._lon)).encode(encoder);
		new NameValuePair(KEY_RADIUS, Integer.toString(this._radius)).encode(encoder);
		new NameValuePair(KEY_TYPE, Integer.toString(this._type)).encode(encoder);
		new NameValuePair(KEY_SMSALARM, Boolean.toString(this._smsalarm)).encode(encoder);
		
		// The null-name pair writes just a false flag, which stops the decoding loop.
		new NameValuePair().encode(encoder);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public int getLat() {
		return _lat;
	}

	public void setLat(int lat) {
		this._lat = lat;
	}

	public int getLon() {
		return _lon;
	}

	public void setLon(int lon) {
		this._lon = lon;
	}

	public int getRadius() {
		return _radius;
	}

	public void setRadius(int radius) {
		this._radius = radius;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		this._type = type;
	}

	public Boolean getSmsAlarm() {
		return _smsalarm;
	}

	public void setSmsAlarm(Boolean smsalarm) {
		this._smsalarm = smsalarm;
	}	
}
