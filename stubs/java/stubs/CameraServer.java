/*
 * Stand-in for the IP camera: an HTTP server on loopback that answers HttpCommand's requests on
 * SocketConnect's sockets. /ftp answers ft_username="YWRtaW4" when the basic authorization holds
 * its user and password; /identify, /display and /move are taken; /play streams, until the socket
 * closes, frames of a computed picture (a bar that moves each frame, ARGB) and sound chunks
 * (16-bit little-endian PCM tone), in the chunk format that stubs/native/ffmpeg1.c reads.
 * Settings: camera.port (18080), camera.user (admin), camera.password (cam123).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraServer implements Runnable {
	public static final int WIDTH = 64, HEIGHT = 48;

	private final ServerSocket server;
	private final String auth;
	/** while set, open streams send nothing (and the client's reads time out) */
	public volatile boolean stalled;
	/** the request paths taken, in order */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	public CameraServer(int port, String user, String password) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "camera");
		thread.setDaemon(true);
		thread.start();
	}

	public static CameraServer start() throws IOException {
		return new CameraServer(Integer.getInteger("camera.port", 18080), System.getProperty("camera.user", "admin"),
				System.getProperty("camera.password", "cam123"));
	}

	public static void main(String[] args) throws Exception {
		System.out.println("camera on 127.0.0.1:" + start().server.getLocalPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every connection. */
	public void close() throws IOException {
		server.close();
		for (Socket client : clients)
			client.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				clients.add(socket);
				Thread thread = new Thread(() -> serve(socket), "camera-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			for (String request; (request = readRequest(in)) != null;) {
				String path = request.split(" ")[1];
				requests.add(path);
				boolean authorized = request.contains("Authorization: " + auth + "\r\n");
				if (path.equals("/play")) {
					if (authorized)
						stream(out);
					return;
				}
				String body = path.equals("/ftp") && authorized ? "var ft_server=\"\";\r\nvar ft_username=\"YWRtaW4\";\r\n" : "";
				int status = authorized ? 200 : 401;
				out.write(("HTTP/1.1 " + status + " OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(socket);
		}
	}

	private static String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		for (int c; !request.toString().endsWith("\r\n\r\n");) {
			if ((c = in.read()) == -1)
				return null;
			request.write(c);
		}
		return request.toString(StandardCharsets.US_ASCII.name());
	}

	/** Frames of a white bar moving across a blue picture, and a tone, every 40 ms. */
	private void stream(OutputStream socketOut) throws IOException {
		DataOutputStream out = new DataOutputStream(socketOut);
		out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		for (int frame = 0;; frame++) {
			while (stalled)
				pause();
			out.write("VFRM".getBytes(StandardCharsets.US_ASCII));
			out.writeShort(WIDTH);
			out.writeShort(HEIGHT);
			out.writeInt(WIDTH * HEIGHT * 4);
			int bar = frame % WIDTH;
			for (int y = 0; y < HEIGHT; y++)
				for (int x = 0; x < WIDTH; x++)
					out.writeInt(x / 4 == bar / 4 ? 0xFFFFFFFF : y < HEIGHT / 4 ? 0xFFFF0000 : 0xFF1040A0);
			out.write("AUD0".getBytes(StandardCharsets.US_ASCII));
			out.writeInt(640);
			for (int i = 0; i < 320; i++)
				out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 320 + i) / 8000.0))));
			out.flush();
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
