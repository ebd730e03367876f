package com.welvaza.welvaza13100;

import android.util.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DSCipher {
	private Cipher InsCipher;

	public String getDecryptKey(String strInputData) {
		String dataAfterDecrypt = KeyDecryptor.decodeCriKey(strInputData, 128);
		return dataAfterDecrypt;
	}

	public byte[] decrypt(byte[] inputData, byte[] encIV, byte[] secretKey) {

		byte[] decryptedText = null;
		if (inputData != null && encIV != null && secretKey != null) {
			try {

				SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
				IvParameterSpec ivp = new IvParameterSpec(encIV);
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivp);
				decryptedText = cipher.doFinal(inputData);
			} catch (Exception e) {
			}
			inputData = decryptedText;
		}
		return inputData;
	}

	/*
	 * 1.Initialize an AES CBC cipher for Decryption.
	 * 
	 * @param encIV : generation encryption iv
	 * 
	 * @param secretKey: generation service context key
	 */
	public void initDecrypt(byte[] encIV, byte[] secretKey) throws Exception {
		try{
			SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec ivp = new IvParameterSpec(encIV);
			InsCipher = Cipher.getInstance("AES/CBC/NoPadding");
			InsCipher.init(Cipher.DECRYPT_MODE, keySpec, ivp);
			return;
		}
		catch (Exception ex)
		{
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
		
	}

	/*
	 * 1.Initialize an AES CBC cipher for Encryption.
	 * 
	 * @param encIV : generation encryption iv
	 * 
	 * @param secretKey: generation service context key
	 */
	public void initEncrypt(byte[] encIV, byte[] secretKey) throws Exception {
		try{
		SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
		IvParameterSpec ivp = new IvParameterSpec(encIV);
		InsCipher = Cipher.getInstance("AES/CBC/NoPadding");
		InsCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivp);
		return;
		}
		catch (Exception ex)
		{
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	/*
	 * 2.Write ahead (decrypt) invocation used for upper layer, this function
	 * will remove the padding value.
	 * 
	 * @param inputData : the data will be proceeded
	 */
	public byte[] decryptDataFinal(byte[] inputData) throws Exception {
		try
		{
			byte[] output = InsCipher.doFinal(inputData);
			return getContextData(output);
		}
		catch(Exception ex){
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	public byte[] decryptFinal(byte[] inputData) throws Exception {
		try
		{
			return InsCipher.doFinal(inputData);
		}
		catch(Exception ex){
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	public byte[] decryptUpdate(byte[] inputData) throws Exception {
		try
		{
			return InsCipher.update(inputData);
		}
		catch(Exception ex){
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	public byte[] doDataDecryptFinal(byte[] inputData, Cipher cipher) {
		byte[] finalOutput = null;
		try {
			byte[] output = cipher.doFinal(inputData);
			finalOutput = getContextData(output);
		} catch (Exception e) {
			Log.d("doDataDecryptFinal", e.toString());
		}
		return finalOutput;
	}

	// Strips the padding added by completeData; the last byte holds the pad length.
	private byte[] getContextData(byte[] inputData) throws Exception {
		if (inputData != null) {
			try {
				int len = inputData.length;
				if (len > 0 && len % AppSettings.COMPLETE_LENGTH <= 0) {
					int offset = inputData[len - 1] & 0xFF;
					if (offset > len) {
						throw new BadPaddingException("Invalid pad length");
					}
					if (offset > 0) {
						byte[] contextData = new byte[len - offset];
						System.arraycopy(inputData, 0, contextData, 0, len
								- offset);
						inputData = contextData;
					}
				}
			} catch (Exception ex) {
				Log.e("getContextData",ex.toString());
				throw ex;
			}
		}
		return inputData;
	}

	/*
	 * pads and encrypts the input data with the private key, if failed,
	 * return null value
	 * 
	 * @param inputData : the data will be proceeded
	 * 
	 * @param iv: generation's encryption iv
	 */
	public byte[] doDataEncrypt(byte[] inputData, byte[] iv) {
		byte[] secretKey = AppSettings.PRIVATE_KEY.getBytes();
		byte[] srcData = completeData(inputData);
		return encrypt(srcData, iv, secretKey);
	}

	public byte[] encryptDataFinal(byte[] inputData) {
		byte[] output = null;
		try {
			byte[] srcData = completeData(inputData);
			output = InsCipher.doFinal(srcData);
		} catch (Exception e) {
			Log.d("doDataEncryptFinal", e.toString());
		}
		return output;
	}

	/*
	 * encrypts the input data, if failed, return null value
	 * 
	 * @param inputData : the data will be proceeded
	 * 
	 * @param encIV: generation's encryption iv
	 * 
	 * @param secretKey: generation service context key
	 */
	public byte[] encrypt(byte[] inputData, byte[] encIV, byte[] secretKey) {

		byte[] encryptedText = null;
		if (inputData != null && encIV != null && secretKey != null) {

			try {
				SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
				IvParameterSpec ivp = new IvParameterSpec(encIV);
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivp);
				encryptedText = cipher.doFinal(inputData);
			} catch (Exception e) {
			}
			inputData = encryptedText;
		}
		return inputData;
	}

	/*
	 * 2.Write ahead (encrypt) invocation used for upper layer, the data is
	 * not padded here
	 * 
	 * @param input : the data will be proceeded
	 */
	public byte[] encryptFinal(byte[] input) throws Exception {
		try
		{
			return InsCipher.doFinal(input);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	public byte[] encryptUpdate(byte[] input) throws Exception {
		try
		{
			return InsCipher.update(input);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(),Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
			throw ex;
		}
	}

	// Pads to a multiple of COMPLETE_LENGTH; the last byte holds the pad length.
	private byte[] completeData(byte[] inputData) {
		int len = inputData.length;
		int lenLeft = AppSettings.COMPLETE_LENGTH
				- (len % AppSettings.COMPLETE_LENGTH);
		byte[] newValue = null;
		try {
			newValue = new byte[len + lenLeft];
			System.arraycopy(inputData, 0, newValue, 0, len);
			for (int i = 0; i < lenLeft - 1; i++) {
				newValue[len + i] = 0;
			}
			newValue[len + lenLeft - 1] = (byte) lenLeft;
		} catch (Exception e) {

		}
		return newValue;
	}
}
