/*
 * Builds the raw text of HTTP GET requests for the camera. Each public method fixes a path and
 * hands it to request, which adds the Host and Basic Authorization headers. The result is a whole
 * request, ending with the blank line, ready to write to a socket.
 */
package alnevex;

import android.util.Base64;

/**
 * The camera's HTTP request lines: the ftp query, identify, display attributes, play and a pan or
 * tilt move, each with the user and password as basic authorization.
 */
public class HttpCommand {
	private String request(String path, String IP, int Port, String User, String Pass) {
		// The credentials are Base64 of user:pass. NO_WRAP keeps the value on one line, because a
		// line break would end the header early.
		String auth = Base64.encodeToString((User + ":" + Pass).getBytes(), Base64.NO_WRAP);
		return "GET " + path + " HTTP/1.1\r\nHost: " + IP + ":" + Port + "\r\nAuthorization: Basic " + auth
				+ "\r\nConnection: keep-alive\r\n\r\n";
	}

	public String GetFtp(String IP, String User, String Pass) {
		// The ftp query always names port 80, whatever port the other requests use.
		return request("/ftp", IP, 80, User, Pass);
	}

	public String GetIdentify(String IP, int Port, String User, String Pass) {
		return request("/identify", IP, Port, User, Pass);
	}

	public String GetDisplayAttr(String IP, int Port, String User, String Pass) {
		return request("/display", IP, Port, User, Pass);
	}

	public String GetPlay(String IP, int Port, String User, String Pass) {
		return request("/play", IP, Port, User, Pass);
	}

	/** direction: up, down, left or right. */
	public String GetMove(String IP, int Port, String User, String Pass, String direction) {
		return request("/move?dir=" + direction, IP, Port, User, Pass);
	}
}
