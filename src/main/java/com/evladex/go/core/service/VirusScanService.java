/*
 * Streams a stored upload to a virus scanner over a socket and turns the scanner's reply into a
 * VirusScanResult. checkVirus is the entry point: scan opens the connection, sends the file in
 * length-prefixed chunks and reads the null-terminated reply, and toResult sorts that reply into
 * clean, infected or failed. Any result that is not clean makes checkVirus delete the file on
 * disk, and that includes a connection or parse error.
 */
package com.evladex.go.core.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.VirusScanResult;

/**
 * Scans uploaded files with the virus scanner at the system setting "virus_scan_address" (host:port,
 * default localhost:3310), which speaks clamd's INSTREAM protocol. A file that is not found clean
 * (infected, or not scanned) is deleted, so that it can not be attached afterwards.
 */
@Service
public class VirusScanService {

	private static final Logger log = LoggerFactory.getLogger(VirusScanService.class);

	static final String DEFAULT_ADDRESS = "localhost:3310";
	private static final int CHUNK_SIZE = 8192;
	private static final int CONNECT_TIMEOUT_MILLIS = 5_000;
	private static final int READ_TIMEOUT_MILLIS = 60_000;

	@Autowired
	private ConfigProvider configProvider;

	public VirusScanResult checkVirus(AttachFile file) {
		File target = new File(file.getPath());
		VirusScanResult result = scan(target);
		if (result.isVirusOrScanFail()) {
			log.warn("upload refused by the virus scan: {} ({} {})", file.getName(), result.getStatus(), result.getThreat());
			// A failed delete is only logged, and the refusing result is still returned to the
			// caller.
			if (!target.delete()) {
				log.warn("refused upload not deleted: {}", target);
			}
		}
		return result;
	}

	private VirusScanResult scan(File file) {
		String address = StringUtil.nvl(configProvider.getServiceConfig("virus_scan_address"), DEFAULT_ADDRESS);
		// Splitting at the last colon keeps a host that contains colons whole, so "::1:3310" gives
		// host "::1". An address with no colon gives -1, and the substring call then throws; the
		// catch below turns that into an ERROR result.
		int colon = address.lastIndexOf(':');
		try (Socket socket = new Socket(); InputStream in = Files.newInputStream(file.toPath())) {
			socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MILLIS);
			socket.setSoTimeout(READ_TIMEOUT_MILLIS);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// The leading z asks the scanner for a null-terminated reply, which readReply relies
			// on.
			out.write("zINSTREAM\0".getBytes(StandardCharsets.US_ASCII));
			byte[] buffer = new byte[CHUNK_SIZE];
			// Each chunk is a 4-byte big-endian length from writeInt, followed by that many bytes.
			// The loop ends at end of file, where read returns -1.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.writeInt(n);
				out.write(buffer, 0, n);
			}
			// A zero-length chunk tells the scanner the stream is complete. Without it the scanner
			// keeps waiting and the reply read runs into the 60-second timeout.
			out.writeInt(0);
			out.flush();
			return toResult(readReply(socket.getInputStream()));
		} catch (IOException | RuntimeException e) {
			log.error("virus scan at {} failed", address, e);
			return VirusScanResult.fail(VirusScanResult.ERROR);
		}
	}

	private static String readReply(InputStream in) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// Reading stops at the terminating zero byte or at end of stream (-1), whichever comes
		// first.
		for (int b; (b = in.read()) > 0; ) {
			reply.write(b);
		}
		return reply.toString("UTF-8").trim();
	}

	/** "stream: OK", "stream: {name} FOUND", "INSTREAM size limit exceeded. ERROR", ... */
	static VirusScanResult toResult(String reply) {
		String answer = reply.startsWith("stream: ") ? reply.substring("stream: ".length()) : reply;
		if ("OK".equals(answer)) {
			return VirusScanResult.clean();
		}
		// For "stream: X FOUND" the name is "X". A name starting with Heuristics.Encrypted counts
		// as an encrypted, unscannable file rather than an infection.
		if (answer.endsWith(" FOUND")) {
			String name = answer.substring(0, answer.length() - " FOUND".length());
			return name.startsWith("Heuristics.Encrypted") ? VirusScanResult.fail(VirusScanResult.ENCRYPTED) : VirusScanResult.infected(name);
		}
		log.warn("virus scanner answered: {}", reply);
		// Any other reply is a failure. It is LIMIT when the reply mentions the size limit and
		// ERROR otherwise.
		return VirusScanResult.fail(answer.contains("size limit") ? VirusScanResult.LIMIT : VirusScanResult.ERROR);
	}
}
