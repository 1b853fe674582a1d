/*
 * One GPS tracker device with its settings, status, geofences, contacts and history, stored as a
 * tree of name/value pairs on an object stream. encode() writes the scalar fields first, then each
 * child record after a marker pair that carries only its key. The decoding constructor dispatches
 * on each pair's name and, when it sees a marker, hands the same stream to the child's own
 * decoding constructor, which consumes pairs up to that child's closing pair. Because reading
 * dispatches on names, field order in the stream does not matter, but each child's pairs must
 * directly follow its marker.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GPSTracker {

	/**
	 * Names are compared with equals, so case matters: the colour pair must be stored as "COLOR"
	 * exactly.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_IMEINR = "imeinr";
	private static final String KEY_FIRMVERSION = "firmversion";
	private static final String KEY_MODELL = "modell";
	private static final String KEY_CALLMODE = "callmode";
	private static final String KEY_OPERATIONMODE = "operatingmode";
	private static final String KEY_COLOR = "COLOR";
	private static final String KEY_PICTURE = "picture";
	private static final String KEY_STATUS = "status";
	private static final String KEY_GEOFENCE = "geofence";
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_HISTORY = "history";
	private static final String KEY_APNID = "apnid";
	private static final String KEY_DATERANGEFROM = "dateRangeFrom";
	private static final String KEY_DATERANGETO = "dateRangeTo";
	private String _name = null;
	private String _phone = null;
	private String _imeiNr = null;
	private String _firmVersion = null;
	private String _modell = null;
	/**
	 * Defaults apply when a stored record lacks the key: ringtone code 1 and the interval
	 * operation mode.
	 */
	private int _callMode = CallModeType.RINGTONE.getValue();
	private int _operationMode = OperationModeType.INTERVAL.getValue();
	private String _picture = null;
	private Status _status = new Status();
	private ArrayList<GeoFence> _geofences = new ArrayList<GeoFence>();
	private ArrayList<Contact> _contacts = new ArrayList<Contact>();
	private ArrayList<History> _history = new ArrayList<History>();

	/**
	 * Public, so other code may change these without going through the setters.
	 */
	public String _apnid = null;
	public String _id;
	/**
	 * Colour and the date range stay 0 when their keys are missing from the stream.
	 */
	private int _color;
	private long _dateRangeFrom;
	private long _dateRangeTo;

	public GPSTracker() {
	}

	public GPSTracker(ObjectInputStream decoder) throws IOException {
		this();

		if (decoder == null)
			throw new NullPointerException();

		// Repeated status markers replace the status, while repeated geofence, contact or history
		// markers append, so a list grows by one entry for each marker read. Numeric values that
		// are not numbers throw NumberFormatException out of the constructor.
		for (;;) {
			NameValuePair nvp = new NameValuePair(decoder);
			if (!nvp.hasData())
				break;
			else if (nvp.getName().equals(KEY_ID))
				_id = nvp.getValue();
			else if (nvp.getName().equals(KEY_NAME))
				_name = nvp.getValue();
			else if (nvp.getName().equals(KEY_PHONE))
				_phone = nvp.getValue();
			else if (nvp.getName().equals(KEY_IMEINR))
				_imeiNr = nvp.getValue();
			else if (nvp.getName().equals(KEY_FIRMVERSION))
				_firmVersion = nvp.getValue();
			else if (nvp.getName().equals(KEY_MODELL))
				_modell = nvp.getValue();
			else if (nvp.getName().equals(KEY_CALLMODE))
				_callMode = Integer.valueOf(nvp.getValue());
			else if (nvp.getName().equals(KEY_OPERATIONMODE))
				_operationMode = Integer.valueOf(nvp.getValue());
			else if (nvp.getName().equals(KEY_COLOR))
				_color = Integer.valueOf(nvp.getValue());
			else if (nvp.getName().equals(KEY_PICTURE))
				_picture = nvp.getValue();
			else if (nvp.getName().equals(KEY_STATUS))
				_status = new Status(decoder);
			else if (nvp.getName().equals(KEY_GEOFENCE))
				_geofences.add(new GeoFence(decoder));
			else if (nvp.getName().equals(KEY_CONTACT))
				_contacts.add(new Contact(decoder));
			else if (nvp.getName().equals(KEY_HISTORY))
				_history.add(new History(decoder));
			else if (nvp.getName().equals(KEY_APNID))
				_apnid = nvp.getValue();
			else if (nvp.getName().equals(KEY_DATERANGEFROM))
				_dateRangeFrom = Long.valueOf(nvp.getValue());
			else if (nvp.getName().equals(KEY_DATERANGETO))
				_dateRangeTo = Long.valueOf(nvp.getValue());
		}

	}

	/**
	 * Writes id through apnid, then the two date-range longs, then status, geofences, contacts and
	 * history, each child after its marker, and ends with a closing pair.
	 */
	public void encode(ObjectOutputStream encoder) throws IOException {

		if (encoder == null)
			throw new NullPointerException();

		new NameValuePair(KEY_ID, _id).encode(encoder);
		new NameValuePair(KEY_NAME, _name).encode(encoder);
		new NameValuePair(KEY_PHONE, _phone).encode(encoder);
		new NameValuePair(KEY_IMEINR, _imeiNr).encode(encoder);
		new NameValuePair(KEY_FIRMVERSION, _firmVersion).encode(encoder);
		new NameValuePair(KEY_MODELL, _modell).encode(encoder);
		new NameValuePair(KEY_CALLMODE, Integer.toString(_callMode)).encode(encoder);
		new NameValuePair(KEY_OPERATIONMODE, Integer.toString(_operationMode)).encode(encoder);
		new NameValuePair(KEY_COLOR, Integer.toString(_color)).encode(encoder);
		new NameValuePair(KEY_PICTURE, _picture).encode(encoder);
		new NameValuePair(KEY_APNID, _apnid).encode(encoder);

		new NameValuePair(KEY_DATERANGEFROM, Long.toString(_dateRangeFrom)).encode(encoder);
		new NameValuePair(KEY_DATERANGETO, Long.toString(_dateRangeTo)).encode(encoder);

		// The marker has a null value; only its name tells the reader that a Status record
		// follows.
		new NameValuePair(KEY_STATUS, null).encode(encoder);
		_status.encode(encoder);

		// An empty list writes no marker, so it reads back as an empty list.
		for (GeoFence geoFence : _geofences) {
			new NameValuePair(KEY_GEOFENCE, null).encode(encoder);
			geoFence.encode(encoder);
		}

		for (Contact contact : _contacts) {
			new NameValuePair(KEY_CONTACT, null).encode(encoder);
			contact.encode(encoder);
		}

		for (History history : _history) {
			new NameValuePair(KEY_HISTORY, null).encode(encoder);
			history.encode(encoder);
		}

		// Closes this tracker's record, so a reader stops here and leaves any following records on
		// the stream.
		new NameValuePair().encode(encoder);

	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		_phone = phone;
	}

	public String getImeiNr() {
		return _imeiNr;
	}

	public void setImeiNr(String imeiNr) {
		_imeiNr = imeiNr;
	}

	public String getFirmVersion() {
		return _firmVersion;
	}

	public void setFirmVersion(String firmVersion) {
		_firmVersion = firmVersion;
	}

	public String getModell() {
		return _modell;
	}

	public void setModell(String modell) {
		_modell = modell;
	}

	public int getCallMode() {
		return _callMode;
	}

	public void setCallMode(int callMode) {
		_callMode = callMode;
	}

	public int getOperationMode() {
		return _operationMode;
	}

	public void setOperationMode(int operationMode) {
		_operationMode = operationMode;
	}

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		_color = color;
	}

	public String getPicture() {
		return _picture;
	}

	public void setPicture(String picture) {
		_picture = picture;
	}

	/**
	 * Returns the live Status object; there is no setter, so changes go through this reference.
	 */
	public Status getStatus() {
		return _status;
	}

	/**
	 * The live list is returned, so callers add or remove geofences in place and those changes are
	 * saved by the next encode().
	 */
	public ArrayList<GeoFence> getGeofences() {
		return _geofences;
	}

	public ArrayList<Contact> getContacts() {
		return _contacts;
	}

	public ArrayList<History> getHistory() {
		return _history;
	}

	public String getApnId() {
		return _apnid;
	}

	public void setApnId(String apnid) {
		_apnid = apnid;
	}

	public long getDateRangeFrom() {
		return _dateRangeFrom;
	}

	public void setDateRangeFrom(long dateRangeFrom) {
		_dateRangeFrom = dateRangeFrom;
	}

	public long getDateRangeTo() {
		return _dateRangeTo;
	}

	public void setDateRangeTo(long dateRangeTo) {
		_dateRangeTo = dateRangeTo;
	}

}
