/*
 * Holds an account's fields together with lists of GPSTracker and Apn records, and streams the
 * whole set as name/value string pairs ended by an empty pair. Scalars are plain pairs; each list
 * item is a pair named gpsTracker or apn whose value is ignored, followed directly by that item's
 * own encoding, which the decoding constructor hands to the item's stream constructor. Lookup
 * methods find list items by id and return the first match.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Model {
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_NEWSLETTER = "newsletter";
	private static final String KEY_GPSTRACKER = "gpsTracker";
	private static final String KEY_MAPTYPE = "maptype";
	private static final String KEY_APN = "apn";
	
	private String _id;
	private String _username = null;
	private String _password = null;
	private String _email = null;
	private Boolean _newsletter = false;
	/**
	 * Starts empty and the decoder appends to it; getGpstrackers returns this same list, so
	 * changes made by callers alter the model.
	 */
	private ArrayList<GPSTracker> _gpstrackers = new ArrayList<GPSTracker>();
	private int _maptype = 1;
	private ArrayList<Apn> _apn = new ArrayList<Apn>();
	
	public Model(){
	}
	
	public Model(final ObjectInputStream decoder) throws IOException{
		this();
		
		if (decoder == null){
			throw new NullPointerException();
		}
		
		// Unknown keys are skipped; a repeated scalar key overwrites, while each gpsTracker or apn
		// marker adds one more item.
		while (true){
			NameValuePair nvp = new NameValuePair(decoder);
			
			if (!nvp.hasData()){
				break;
			}else if (nvp.getName().equals(KEY_ID)){
				this._id = nvp.getValue();
			}else if (nvp.getName().equals(KEY_USERNAME)){
				this._username = nvp.getValue();
			}else if (nvp.getName().equals(KEY_PASSWORD)){
				this._password = nvp.getValue();
			}else if (nvp.getName().equals(KEY_EMAIL)){
				this._email = nvp.getValue();
			}else if (nvp.getName().equals(KEY_NEWSLETTER)){
				this._newsletter =  Boolean.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_GPSTRACKER)){
				// The GPSTracker constructor goes on reading from the same stream, so the item's
				// data must come right after its marker pair.
				this._gpstrackers.add(new GPSTracker(decoder));
			}else if (nvp.getName().equals(KEY_MAPTYPE)){
				this._maptype = Integer.valueOf(nvp.getValue());
			}else if (nvp.getName().equals(KEY_APN)){
				this._apn.add(new Apn(decoder));
			}
		}
	}
	
	public void encode(final ObjectOutputStream encoder) throws IOException {
		if (encoder == null){
			throw new NullPointerException();
		}
		
		// A null id, username, password or email is written as an empty string and reads back as
		// "".
		new NameValuePair(KEY_ID, this._id).encode(encoder);
		new NameValuePair(KEY_USERNAME, this._username).encode(encoder);
		new NameValuePair(KEY_PASSWORD, this._password).encode(encoder);
		new NameValuePair(KEY_EMAIL, this._email).encode(encoder);
		new NameValuePair(KEY_NEWSLETTER, Boolean.toString(this._newsletter)).encode(encoder);
		new NameValuePair(KEY_MAPTYPE, Integer.toString(this._maptype)).encode(encoder);
		
		for (final GPSTracker gpstracker : this._gpstrackers){
			// The null value is written as an empty string; only the name matters to the decoder.
			new NameValuePair(KEY_GPSTRACKER, null).encode(encoder);
			gpstracker.encode(encoder);
		}
		
		for (final Apn apn : this._apn){
			new NameValuePair(KEY_APN, null).encode(encoder);
			apn.encode(encoder);
		}
		
		new NameValuePair().encode(encoder);
	}
	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		this._username = username;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public Boolean getNewsletter() {
		return _newsletter;
	}

	public void setNewsletter(Boolean newsletter) {
		this._newsletter = newsletter;
	}

	public ArrayList<GPSTracker> getGpstrackers() {
		return _gpstrackers;
	}
	
	/**
	 * Returns the first tracker whose id equals gpstID, or null if none does.
	 */
	public GPSTracker getCurrentGPSTracker(String gpstID){
		for (final GPSTracker it : this._gpstrackers){
			if (it.getId().equals(gpstID)){
				return it;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first tracker whose id equals gpstID; nothing happens when none matches.
	 */
	public void deleteGPSTracker(String gpstID){
		int location = 0;
		Boolean found = false;
		for (final GPSTracker gpst : this._gpstrackers){
			if (gpst.getId().equals(gpstID)){
				location = this._gpstrackers.indexOf(gpst);
				found = true;
				break;
			}
		}
		
		if (found){
			this._gpstrackers.remove(location);
		}
	}

	public int getMapType() {
		return _maptype;
	}

	public void setMapType(int maptype) {
		this._maptype = maptype;
	}
	
	public ArrayList<Apn> getApn() {
		return _apn;
	}
	
	/**
	 * Matches on getIdentifier and returns the first hit, or null.
	 */
	public Apn getCurrentAPN(String apnID){
		for (final Apn it : this._apn){
			if (it.getIdentifier().equals(apnID)){
				return it;
			}
		}
		return null;
	}
}
