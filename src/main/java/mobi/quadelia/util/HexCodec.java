/*
 * Converts bytes to lowercase hex, two digits per byte, and back; the alias methods only forward
 * to encode and decode.
 */
package mobi.quadelia.util;

/**
 * 十六进制编码：字节数组与十六进制字符串互转
 */
public final class HexCodec {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift drops sign extension: byte -1 gives (-1 >> 4) & 0x0f = 15
			// twice, so "ff".
			sb.append(DIGITS[(data[i] >> 4) & 0x0f]).append(DIGITS[data[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String toHexString(byte[] data) {
		return encode(data);
	}

	public static String bytesToHex(byte[] data) {
		return encode(data);
	}

	public static byte[] decode(String hex) {
		// Length is halved rounding down, so an odd-length string's last digit is ignored.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	public static byte[] hexToBytes(String hex) {
		return decode(hex);
	}
}
