/*
 * Records one position report with address, time and an alarm code, and streams it as name/value
 * string pairs ended by an empty pair, in the same scheme as the other model classes. The decoding
 * constructor fills fields by key until that terminator; encode writes every field and then the
 * terminator.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;

public class History {
	private static final String KEY_HISTORY_LAT = "latitude";
	private static final String KEY_HISTORY_LON = "longitude";
	private static final String KEY_HISTORY_ADDRESS = "address";
	private static final String KEY_HISTORY_DATETIME = "datetime";
	private static final String KEY_HISTORY_TYPE = "type";
	
	private int _lat;
	private int _lon;
	private String _address = null;
	private Date _datetime = null;
	/**
	 * Int code from HistoryAlarmType, NONE (1) until set.
	 */
	private int _type = HistoryAlarmType.NONE.getValue();
	
	public History(){
	}
	
	public History(final ObjectInputStream decoder) throws IOException{
		this();
		
		if (decoder == null){
			throw new NullPointerException();
		}
		
		while (true){
			NameValuePair nvp = new NameValuePair(decoder);
			
			if (!nvp.hasData()){
				break;
			}else if (nvp.getName().equals(KEY_HISTORY_LAT)){
				this._lat = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_HISTORY_LON)){
				this._lon = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_HISTORY_ADDRESS)){
				this._address = nvp.getValue();
			}else if (nvp.getName().equals(KEY_HISTORY_DATETIME)){
				// Time travels as epoch milliseconds in decimal, so "0" decodes to the epoch
				// start; a non-numeric value throws NumberFormatException.
				this._datetime = new Date(Long.parseLong(nvp.getValue()));
			}else if (nvp.getName().equals(KEY_HISTORY_TYPE)){
				this._type = Integer.valueOf(nvp.getValue());
			}
		}
	}
	
	public void encode(final ObjectOutputStream encoder) throws IOException {
		if (encoder == null){
			throw new NullPointerException();
		}
		
		new NameValuePair(KEY_HISTORY_LAT, Integer.toString(this._lat)).encode(encoder);
		new NameValuePair(KEY_HISTORY_LON, Integer.toString(this._lon)).encode(encoder);
		// A null address goes out as an empty string and returns as "".
		new NameValuePair(KEY_HISTORY_ADDRESS, this._address).encode(encoder);
		// Datetime must be set before encoding, since its getTime is called here.
		new NameValuePair(KEY_HISTORY_DATETIME, Long.toString(this._datetime.getTime())).encode(encoder);
		new NameValuePair(KEY_HISTORY_TYPE, Integer.toString(this._type)).encode(encoder);
		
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
	public int getType() {
		return _type;
	}
	public void setType(int type) {
		this._type = type;
	}
	public String getCountryFormatedDatetime(){
		// DateFormat.getInstance gives the short date and time style of the default locale, so the
		// text differs by locale; the datetime must be set.
		DateFormat df = DateFormat.getInstance();
		return df.format(this._datetime.getTime());
	}
}
