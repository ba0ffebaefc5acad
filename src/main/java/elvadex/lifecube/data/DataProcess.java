/*
 * Builds outgoing frames and unwraps incoming bodies; only type 3 passes through 3DES, and every
 * other type goes through unchanged. The key is built lazily on the first crypt call, so initKey
 * must be called again after UserData.DES_KEY changes. All public entry points are synchronized on
 * the class, so they share the one key.
 */
package elvadex.lifecube.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The controller's frame: a 16-byte header (bytes 4-5 command, 6-7 type, 8-11 body length,
 * big-endian, the rest 0) and the body. A type 3 body is the JSON text under 3DES
 * (DESede/ECB/PKCS5Padding) keyed by UserData.DES_KEY, cut or zero-padded to 24 bytes.
 */
public class DataProcess {
	private static final int HEAD_LENGTH = 16;
	private static SecretKeySpec mKey;

	public static synchronized void initKey() {
		String key = UserData.DES_KEY == null ? "" : UserData.DES_KEY;
		// Arrays.copyOf cuts a longer key to 24 bytes and zero-pads a shorter one, so a 16-byte
		// key becomes its 16 bytes plus 8 zeros.
		mKey = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede");
	}

	public static synchronized byte[] preDataSend(short cmd, short type, byte[] data) {
		byte[] body = type == 3 ? crypt(Cipher.ENCRYPT_MODE, data) : data;
		// Bytes 0-3 and 12-15 stay 0 because Java zero-fills new arrays.
		byte[] frame = new byte[HEAD_LENGTH + body.length];
		frame[4] = (byte) (cmd >> 8);
		frame[5] = (byte) cmd;
		frame[6] = (byte) (type >> 8);
		frame[7] = (byte) type;
		for (int i = 0; i < 4; i++)
			frame[8 + i] = (byte) (body.length >> (24 - 8 * i));
		System.arraycopy(body, 0, frame, HEAD_LENGTH, body.length);
		return frame;
	}

	/** A body that does not decrypt comes back empty. */
	public static synchronized byte[] preDataRecv(int type, byte[] data) {
		return type == 3 ? crypt(Cipher.DECRYPT_MODE, data) : data;
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			if (mKey == null)
				initKey();
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, mKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println("-- Error: DataProcess crypt:" + e);
			// A failed encrypt also returns an empty array, so the frame then carries length 0 and
			// no body.
			return new byte[0];
		}
	}

	public static int TwoBytesToInt(byte[] b) {
		// Masking makes a byte such as 0xFF count as 255 rather than -1.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	public static int BytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}
}
