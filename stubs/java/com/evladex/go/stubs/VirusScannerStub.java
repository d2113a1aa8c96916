// Stand-in, not the real service: the virus scanner (clamd's protocol). Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the virus scanner (system setting "virus_scan_address", default localhost:3310):
 * a server of clamd's protocol, the commands PING and INSTREAM in their "z" (NUL-ended) and "n"
 * (newline-ended) forms. It finds the EICAR test signature anywhere in a stream ("stream:
 * Eicar-Test-Signature FOUND"), reports a zip with an encrypted entry as
 * "Heuristics.Encrypted.Zip FOUND" and a stream over 25 MB as "INSTREAM size limit exceeded.
 * ERROR". JDK only; start it with {@code java stubs/java/com/evladex/go/stubs/VirusScannerStub.java [port]}.
 */
public class VirusScannerStub {

	static final int MAX_STREAM = 25 * 1024 * 1024;
	/** The EICAR test signature, in two parts so that this file is not taken for it. */
	private static final byte[] EICAR = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*").getBytes(StandardCharsets.US_ASCII);

	private final ServerSocket server;

	private VirusScannerStub(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "virus-scanner-stub");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static VirusScannerStub start(int port) throws IOException {
		return new VirusScannerStub(port);
	}

	public static void main(String[] args) throws Exception {
		VirusScannerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 3310);
		System.out.println("virus scanner stand-in at " + stub.address());
		Thread.currentThread().join();
	}

	/** host:port, as the setting takes it. */
	public String address() {
		return "localhost:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			int first = in.read();
			char end = first == 'z' ? '\0' : '\n';
			StringBuilder command = new StringBuilder();
			for (int c; (c = in.read()) >= 0 && c != end; ) {
				command.append((char) c);
			}
			String reply;
			if ("PING".equals(command.toString())) {
				reply = "PONG";
			} else if ("INSTREAM".equals(command.toString())) {
				reply = instream(in);
			} else {
				reply = "UNKNOWN COMMAND";
			}
			OutputStream out = s.getOutputStream();
			out.write((reply + end).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			System.err.println("virus scanner stand-in: " + e);
		}
	}

	/** Reads chunks (a 4-byte length, then the bytes) up to a zero length, and scans them. */
	private static String instream(DataInputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int length; (length = in.readInt()) > 0; ) {
			if (data.size() + length > MAX_STREAM) {
				return "INSTREAM size limit exceeded. ERROR";
			}
			byte[] chunk = new byte[length];
			in.readFully(chunk);
			data.write(chunk);
		}
		byte[] bytes = data.toByteArray();
		if (indexOf(bytes, EICAR) >= 0) {
			return "stream: Eicar-Test-Signature FOUND";
		}
		if (hasEncryptedZipEntry(bytes)) {
			return "stream: Heuristics.Encrypted.Zip FOUND";
		}
		return "stream: OK";
	}

	/** A zip local file header ("PK\3\4") whose flags have bit 0 (encrypted) set. */
	private static boolean hasEncryptedZipEntry(byte[] bytes) {
		for (int i = 0; i + 8 <= bytes.length; i++) {
			if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 3 && bytes[i + 3] == 4 && (bytes[i + 6] & 1) != 0) {
				return true;
			}
		}
		return false;
	}

	private static int indexOf(byte[] bytes, byte[] pattern) {
		outer:
		for (int i = 0; i + pattern.length <= bytes.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (bytes[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
