/*
 * Computes the MD5 digest of a byte array and returns it as the hex text produced by
 * HexCodec.toHexString.
 */
package mobi.quadelia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 * 
 */
public final class CryptoUtil {

	/**
	 * 
	 * @param b
	 * @throws NoSuchAlgorithmException
	 * @desc 计算MD5摘要
	 */
	public final static String digest(byte b[]) throws NoSuchAlgorithmException {
		return HexCodec.toHexString(MessageDigest.getInstance("MD5").digest(b));
	}

}
