/*
 * Opens three sockets to one camera address when constructed and keeps them until CloseSocket. A
 * caller fetches a socket by its 1-based number, writes a request with SendRequest and reads one
 * HTTP reply with receiveMessage. CloseSocket closes all three.
 */
package alnevex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The three request sockets to the camera (1 ftp query, 2 identify, 3 display attributes).
 */
public class SocketConnect {
	/**
	 * Indexed 0 to 2 here, while getSocket takes 1 to 3.
	 */
	private final Socket[] mSockets = new Socket[3];

	public SocketConnect(String IP, int Port) throws IOException {
		for (int i = 0; i < mSockets.length; i++) {
			mSockets[i] = new Socket(IP, Port);
			// A read blocks at most 3000 ms, after which it throws SocketTimeoutException out of
			// receiveMessage.
			mSockets[i].setSoTimeout(3000);
		}
	}

	public Socket getSocket(int index) {
		// Number 1 gives the first socket; 0 or 4 throws ArrayIndexOutOfBoundsException.
		return mSockets[index - 1];
	}

	public void SendRequest(Socket socket, String cmd) {
		try {
			socket.getOutputStream().write(cmd.getBytes());
			socket.getOutputStream().flush();
		} catch (IOException e) {
			// A failed write is only printed and the caller is not told.
			System.out.println("--SocketConnect SendRequest Error:" + e);
		}
	}

	/** One HTTP reply: its header and a body of Content-Length bytes. */
	public String receiveMessage(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time until the header's closing blank line arrives or the stream
		// ends.
		while (!reply.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1)
			reply.write(c);
		int length = 0;
		for (String line : reply.toString().split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		// Stops after length bytes or at end of stream, so a cut-off body returns what arrived.
		for (int i = 0; i < length && (c = in.read()) != -1; i++)
			reply.write(c);
		return reply.toString();
	}

	public void CloseSocket() {
		for (Socket socket : mSockets) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				System.out.println("--SocketConnect CloseSocket Error:" + e);
			}
		}
	}
}
