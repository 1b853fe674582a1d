/*
 * Access-point settings record that reads and writes itself as a run of name/value pairs on an
 * object stream. The decoding constructor and encode() use the same six keys, so a record written
 * by encode() reads back with the same field values.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Apn {
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_HOSTNAME = "hostname";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private String _identifier = null;
	private String _description = null;
	private String _country = null;
	private String _hostname = null;
	private String _username = null;
	private String _password = null;

	public Apn() {
	}

	/**
	 * Reads pairs until the first one whose hasData() is false; pairs with unknown names are
	 * skipped, and missing keys leave their fields null.
	 */
	public Apn(ObjectInputStream decoder) throws IOException {

		this();

		if (decoder == null)
			throw new NullPointerException();

		for (;;) {

			NameValuePair nvp = new NameValuePair(decoder);
			if (!nvp.hasData())
				break;
			else if (nvp.getName().equals(KEY_IDENTIFIER))
				_identifier = nvp.getValue();
			else if (nvp.getName().equals(KEY_DESCRIPTION))
				_description = nvp.getValue();
			else if (nvp.getName().equals(KEY_COUNTRY))
				_country = nvp.getValue();
			else if (nvp.getName().equals(KEY_HOSTNAME))
				_hostname = nvp.getValue();
			else if (nvp.getName().equals(KEY_USERNAME))
				_username = nvp.getValue();
			else if (nvp.getName().equals(KEY_PASSWORD))
				_password = nvp.getValue();
		}
	}

	/**
	 * Writes every field, null ones included, then a pair with no arguments that closes the record
	 * so the decoding loop stops there and the rest of the stream is left for the caller.
	 */
	public void encode(ObjectOutputStream encoder) throws IOException {
		if (encoder == null)
			throw new NullPointerException();

		new NameValuePair(KEY_IDENTIFIER, _identifier).encode(encoder);
		new NameValuePair(KEY_DESCRIPTION, _description).encode(encoder);
		new NameValuePair(KEY_COUNTRY, _country).encode(encoder);
		new NameValuePair(KEY_HOSTNAME, _hostname).encode(encoder);
		new NameValuePair(KEY_USERNAME, _username).encode(encoder);
		new NameValuePair(KEY_PASSWORD, _password).encode(encoder);
		new NameValuePair().encode(encoder);
	}

	public String getIdentifier() {
		return _identifier;
	}

	public void setIdentifier(String _identifier) {
		this._identifier = _identifier;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public String getCountry() {
		return _country;
	}

	public void setCountry(String _country) {
		this._country = _country;
	}

	public String getHostname() {
		return _hostname;
	}

	public void setHostname(String _hostname) {
		this._hostname = _hostname;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String _username) {
		this._username = _username;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String _password) {
		this._password = _password;
	}

}
