package com.welmerex.gaea.client.util;

import android.util.Base64;

import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the UTF-8 bytes of the given key (16, 24 or 32 bytes). Text is
 * UTF-8 and the ciphertext Base64 without line breaks. The one-argument forms use the client's
 * key Global.key; fileDecrypt uses the server's key OaSetInfo.secretkey.
 */
public class KAesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static Cipher getCipher(int mode, String key) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}

	public static String encrypt(String plain, String key) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(cipherText.trim(), Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	public static String encrypt(String plain) throws Exception {
		return encrypt(plain, Global.getGlobal().key);
	}

	public static String decrypt(String cipherText) throws Exception {
		return decrypt(cipherText, Global.getGlobal().key);
	}

	/** Writes the decrypted copy of srcPath to dstPath; false if that fails. */
	public static boolean fileDecrypt(String srcPath, String dstPath) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, Global.getOaSetInfo().secretkey);
			return FileUtils.writeBytes(new File(dstPath), FileUtils.readStream(new CipherInputStream(
					new FileInputStream(srcPath), cipher)));
		} catch (Exception e) {
			new File(dstPath).delete();
			Log.e("KAesUtil.fileDecrypt: " + e.getMessage());
			return false;
		}
	}
}
