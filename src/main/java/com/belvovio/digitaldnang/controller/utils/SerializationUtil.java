/*
 * Converts a serializable object to a Base64 string through Java object serialization, and back
 * again, so objects can be kept as text. deserialize expects strings made by serialize, decoded
 * with the same Base64 flags.
 */
package com.belvovio.digitaldnang.controller.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Utility class to serialize and deserialize objects
 */
public class SerializationUtil {

	/** serialize the object and return it as a Base64 string */
	public static String serialize(Object objectToStore) throws IOException  {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try {
			ObjectOutput out = new ObjectOutputStream(output);
			// writeObject throws NotSerializableException when the object, or any object it
			// reaches, does not implement Serializable.
			out.writeObject(objectToStore);
			// The flush pushes buffered data into the byte array before toByteArray reads it.
			out.flush();
		} finally {
			output.close();
		}

		return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
	}
	
	/** decode the Base64 string, read and return the object */
	public static Object deserialize(String encodedSerializedObject) throws ClassNotFoundException, IOException {
		
		// A null string gives null instead of an exception.
		if (encodedSerializedObject == null) return null;
		
		byte[] serializedObject = Base64.decode(encodedSerializedObject, Base64.DEFAULT);

		Object readObject = null;

		ByteArrayInputStream input = new ByteArrayInputStream(serializedObject);
		ObjectInput in = null;

		try {  
			in = new ObjectInputStream(input);  
			// Fails with ClassNotFoundException when the stored class is not available to this
			// app.
			readObject = in.readObject();  
		} finally {  
			if (in != null) {
				in.close();  
			}  

		} 
		
		return readObject;
	}
}
