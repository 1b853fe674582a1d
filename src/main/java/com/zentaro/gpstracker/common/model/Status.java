/*
 * Holds a position with address, time and battery, GPS and GSM level ints, and streams them as
 * name/value string pairs ended by an empty pair. The decoding constructor assigns fields by key
 * until that pair; encode writes all seven fields and then the terminator, so a written record
 * reads back field for field, except that a null address returns as an empty string.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;

public class Status {
	private static final String KEY_LAT = "latitude";
	private static final String KEY_LON = "longitude";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_DATETIME = "datetime";
	private static final String KEY_BATTERYLEVEL = "batterylevel";
	private static final String KEY_GPSLEVEL = "gpslevel";
	private static final String KEY_GSMLEVEL = "gsmlevel";
	
	private int _lat = 0;
	private int _lon = 0;
	private String _address = null;
	private Date _datetime = null;
	/**
	 * Levels are plain ints, 0 before decoding; no range is checked.
	 */
	private int _batterylevel = 0;
	private int _gpslevel = 0;
	private int _gsmlevel = 0;
	
	public Status(){
	}
	
	public Status(final ObjectInputStream decoder) throws IOException{
		this();
		
		if (decoder == null){
			throw new NullPointerException();
		}
		
		// Keys may come in any order; unknown keys are skipped, a repeated key overwrites, and a
		// non-numeric value for a numeric key throws NumberFormatException.
		while (true){
			NameValuePair nvp = new NameValuePair(decoder);
			
			if (!nvp.hasData()){
				break;
			}else if (nvp.getName().equals(KEY_LAT)){
				this._lat = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_LON)){
				this._lon = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_ADDRESS)){
				this._address = nvp.getValue();
			}else if (nvp.getName().equals(KEY_DATETIME)){
				// Epoch milliseconds in decimal; for example "1000" gives one second after the
				// epoch start.
				this._datetime = new Date(Long.parseLong(nvp.getValue()));
			}else if (nvp.getName().equals(KEY_BATTERYLEVEL)){
				this._batterylevel = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_GPSLEVEL)){
				this._gpslevel = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_GSMLEVEL)){
				this._gsmlevel = Integer.valueOf(nvp.getValue());
			}
		}
	}
	
	public void encode(final ObjectOutputStream encoder) throws IOException {
		if (encoder == null){
			throw new NullPointerException();
		}
		
		new NameValuePair(KEY_LAT, Integer.toString(this._lat)).encode(encoder);
		new NameValuePair(KEY_LON, Integer.toString(this._lon)).encode(encoder);
		new NameValuePair(KEY_ADDRESS, this._address).encode(encoder);
		// Datetime must be set before encode, because getTime is called on it.
		new NameValuePair(KEY_DATETIME, Long.toString(this._datetime.getTime())).encode(encoder);
		new NameValuePair(KEY_BATTERYLEVEL, Integer.toString(this._batterylevel)).encode(encoder);
		new NameValuePair(KEY_GPSLEVEL, Integer.toString(this._gpslevel)).encode(encoder);
		new NameValuePair(KEY_GSMLEVEL, Integer.toString(this._gsmlevel)).encode(encoder);
		
		// Terminator pair: writes a single false flag so the reader's loop stops.
		new NameValuePair().encode(encoder);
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

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		this._address = address;
	}

	public Date getDatetime() {
		return _datetime;
	}

	public void setDatetime(Date datetime) {
		this._datetime = datetime;
	}

	public int getBatteryLevel() {
		return _batterylevel;
	}

	public void setBatteryLevel(int batterylevel) {
		this._batterylevel = batterylevel;
	}

	public int getGpsLevel() {
		return _gpslevel;
	}

	public void setGpsLevel(int gpslevel) {
		this._gpslevel = gpslevel;
	}

	public int getGsmLevel() {
		return _gsmlevel;
	}

	public void setGsmLevel(int gsmlevel) {
		this._gsmlevel = gsmlevel;
	}
	
	public String getCountryFormatedDatetime(){
		// Short date and time style of the default locale, so the text varies with locale; needs
		// datetime set.
		DateFormat df = DateFormat.getInstance();
		return df.format(this._datetime.getTime());
	}
}
