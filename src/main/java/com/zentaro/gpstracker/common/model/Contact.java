/*
 * One phone contact of a tracker, stored as name/value pairs in the same format the tracker file
 * uses.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Contact {

	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_TYPE = "type";

	private String _name = null;
	private String _phone = null;
	/**
	 * Kept as the int code of ContactType, so a record that lacks a type key reads back as SOS.
	 */
	private int _type = ContactType.SOS.getValue();

	public Contact() {
	}

	public Contact(ObjectInputStream decoder) throws IOException {

		this();

		if (decoder == null)
			throw new NullPointerException();

		// Unknown keys are ignored; a non-numeric type value throws NumberFormatException, which
		// is not an IOException.
		for (;;) {

			NameValuePair nvp = new NameValuePair(decoder);
			if (!nvp.hasData())
				break;
			else if (nvp.getName().equals(KEY_NAME))
				_name = nvp.getValue();
			else if (nvp.getName().equals(KEY_PHONE))
				_phone = nvp.getValue();
			else if (nvp.getName().equals(KEY_TYPE))
				_type = Integer.valueOf(nvp.getValue());
		}
	}

	public void encode(ObjectOutputStream encoder) throws IOException {

		if (encoder == null)
			throw new NullPointerException();

		new NameValuePair(KEY_NAME, _name).encode(encoder);
		new NameValuePair(KEY_PHONE, _phone).encode(encoder);
		// The type is written as decimal text, for example 2 becomes "2".
		new NameValuePair(KEY_TYPE, Integer.toString(_type)).encode(encoder);
		new NameValuePair().encode(encoder);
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

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}
}
