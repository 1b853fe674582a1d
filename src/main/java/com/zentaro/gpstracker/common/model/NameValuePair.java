/*
 * One string name with a string value, plus the wire format the model classes share: a boolean
 * flag, then name and value as UTF strings when the flag is true. A pair with a null name is the
 * empty pair that ends each record.
 */
package com.zentaro.gpstracker.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NameValuePair {
	private String _name = null;
	private String _value = null;
	
	public NameValuePair(){
		this._name = null;
		this._value = null;
	}
	
	public NameValuePair(final String name, final String value){
		this._name = name;
		this._value = value;
	}

	public NameValuePair(final ObjectInputStream decoder) throws IOException{
		this._name = null;
		this._value = null;
		
		if (decoder.readBoolean()){
			this._name = decoder.readUTF();
			this._value = decoder.readUTF();
		}
	}
	
	public void encode(final ObjectOutputStream encoder) throws IOException {
		if (this._name == null){
			encoder.writeBoolean(false);
		}else{
			encoder.writeBoolean(true);
			// writeUTF throws UTFDataFormatException for strings longer than 65535 encoded bytes.
			encoder.writeUTF(_name != null ? _name : "");
			encoder.writeUTF(_value != null ? _value : "");
		}
	}
	
	public boolean hasData(){
		return this._name != null;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		this._value = value;
	}
}
