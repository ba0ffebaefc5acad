/*
 * Returns false for null, for text that is not four dot-separated parts, or for a part that is not
 * a number from 0 to 255.
 */
package wtbee;

/**
 * Tells a private IPv4 address (10/8, 172.16/12, 192.168/16) from any other.
 */
public class CheckInnerIP {
	public static boolean isInnerIP(String ip) {
		if (ip == null)
			return false;
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4)
			return false;
		int[] b = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				b[i] = Integer.parseInt(parts[i]);
				if (b[i] < 0 || b[i] > 255)
					return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return b[0] == 10 || (b[0] == 172 && b[1] >= 16 && b[1] <= 31) || (b[0] == 192 && b[1] == 168);
	}
}
