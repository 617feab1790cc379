/*
 * Builds save-file paths and encrypts or decrypts strings with AES for the Unity side. getSavePath
 * picks external storage when asked and mounted, else the app's files directory. encrypt
 * Base64-encodes the ciphertext so it can travel as text, and decrypt undoes that before
 * decrypting. On a security error both print the trace and return null.
 */
package com.raltetia.deviceinfo_android;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NativeDeviceInfoInheritor {
	static final String TAG = NativeDeviceInfoInheritor.class.getSimpleName();
	static final String TRANSFORMATION = "AES";

	public static String getSavePath(String filename, boolean isExternal) {
		Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
		String packageName = applicationContext.getPackageName();

		if(isExternal && isExternalStorageWritable()) {
			// Uses a dot-prefixed folder named after the package at the external root, for example
			// <external root>/.com.example.app/save.dat.
			return Environment.getExternalStorageDirectory()+"/."+packageName+"/"+filename;
		}
		// Used when isExternal is false or storage is not mounted; the package name is repeated as
		// a subfolder.
		return applicationContext.getFilesDir()+"/"+packageName+"/"+filename;
	}
	
	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

    public static String encrypt(String string, String key) {
    	byte[] raw = string.getBytes();
    	// The key's bytes become the AES key directly, so they must be 16, 24 or 32 bytes long;
    	// otherwise init throws InvalidKeyException, which is caught and gives null.
    	byte[] keyBytes = key.getBytes();
    	
    	try{
    	    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, TRANSFORMATION);
    	    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    	    byte[] encrypted = cipher.doFinal(raw);
    	    
    	    // Base64.DEFAULT wraps lines, and decrypt's DEFAULT decode accepts them.
    	    encrypted = Base64.encode(encrypted, Base64.DEFAULT);
    	    String result = new String(encrypted);
    	    Log.d(TAG, "Encrypted string: " + result);
    	    return result;
    	} catch(GeneralSecurityException e){
    	    e.printStackTrace();
    	}
    	
    	return null;
    	
    }
    
    
    public static String decrypt(String encrypted, String key) {
    	// Bad Base64 throws IllegalArgumentException here, outside the try, so it reaches the
    	// caller.
    	byte[] raw = Base64.decode(encrypted, Base64.DEFAULT);
    	byte[] keyBytes = key.getBytes();
    	
    	try{
    	    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, TRANSFORMATION);
    	    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    	    raw = cipher.doFinal(raw);
    	    
    	    return new String(raw);
    	} catch(GeneralSecurityException e){
    	    e.printStackTrace();
    	}
    	
    	return null;
    	
    }
}
