/*
 * Exercises the server's file endpoints end to end as the signed-in user alice: uploads checked by
 * a virus scanner, document previews, image thumbnails, the editor's photo upload and chat session
 * data. Setup starts the server first, then three stub servers on free ports, then writes their
 * addresses into the server's system settings, so every test depends on that order. Teardown
 * deletes those settings and stops the stubs. Multipart uploads go through post, which sends
 * alice's session cookie taken once at setup, and upload parses the reply as JSON. Tests that
 * break a setting restore it in a finally block so later tests still reach the stubs.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.ChatServerStub;
import com.evladex.go.stubs.PreviewConverterStub;
import com.evladex.go.stubs.VirusScannerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Uploads through the virus scanner, previews made by the document converter, thumbnails, the
 * editor's photo upload and the chat connection data, each against its stand-in.
 */
public class FileApiTest {

	/**
	 * One Jackson mapper parses every JSON reply in this class; it holds no per-test state.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/** The EICAR test file, in two parts so that this file is not taken for it. */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	/**
	 * Each stub starts on port 0 in start; its address or url is stored in the server's settings
	 * and put back after any test that changes it.
	 */
	private static VirusScannerStub scanner;
	private static PreviewConverterStub converter;
	private static ChatServerStub chat;
	/**
	 * alice is the client session used for JSON calls, while aliceCookie comes from a second login
	 * and is set by hand on raw HttpURLConnection requests.
	 */
	private static Http alice;
	private static String aliceCookie;

	@BeforeClass
	public static void start() throws Exception {
		// The server must be up before its settings table can be written and before the stubs'
		// addresses are stored in it.
		GoServer.start();
		scanner = VirusScannerStub.start(0);
		converter = PreviewConverterStub.start(0);
		chat = ChatServerStub.start(0);
		// With scanning on, every upload below passes through the scanner stub at
		// virus_scan_address.
		setting("attach_virus_scan", "on");
		setting("virus_scan_address", scanner.address());
		setting("preview_converter_url", converter.url());
		setting("chat_bosh_url", chat.url());
		alice = new Http();
		// This login checks the credentials and gives the Http client its own session.
		assertEquals(200, alice.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}").status);
		// sessionCookie logs in again on its own connection, because the raw connections used for
		// uploads carry only the cookie header set on them.
		aliceCookie = sessionCookie();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removing the four settings lets other test classes run against the server's defaults.
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('attach_virus_scan', 'virus_scan_address', 'preview_converter_url', 'chat_bosh_url')");
		scanner.stop();
		converter.stop();
		chat.stop();
	}

	private static void setting(String name, String value) throws Exception {
		// MERGE with KEY (name) updates the row when the name exists and inserts it otherwise, so
		// setting one name twice is fine.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	@Test
	public void uploadAFileThenTheEicarFileIsRefused() throws Exception {
		JsonNode upload = upload("/api/file", "notes.txt", "Meeting notes".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, upload.get("code").asInt());
		assertEquals("txt", upload.get("data").get("fileExt").asText());
		assertTrue(upload.get("data").get("preview").asBoolean());
		// The stored path is a slash, eight digits, a slash and 32 lowercase hex characters.
		assertTrue(upload.get("data").get("filePath").asText().matches("/\\d{8}/[0-9a-f]{32}"));

		JsonNode eicar = upload("/api/file", "eicar.com", EICAR.getBytes(StandardCharsets.US_ASCII));
		assertEquals(400, eicar.get("code").asInt());
		// The refusal names both the reason and the file name in brackets; the message itself is
		// shown if the check fails.
		assertTrue(eicar.get("message").asText(), eicar.get("message").asText().contains("virus") && eicar.get("message").asText().contains("[eicar.com]"));
		// the refused file is gone: it can be neither previewed nor attached
		assertEquals(404, alice.post(GoServer.userUrl("/api/preview/tempFile?fileName=eicar.txt&hostId=h&filePath="
				+ eicar.get("data").get("filePath").asText()), null).status);
	}

	@Test
	public void encryptedArchivesAndScannerFailuresAreRefusedToo() throws Exception {
		// a zip entry header with the "encrypted" flag
		byte[] zip = {'P', 'K', 3, 4, 20, 0, 1, 0, 0, 0};
		// The ten bytes are the local header signature PK 3 4, version 20, then the little-endian
		// flag field 1 0, whose low bit marks encryption.
		JsonNode encrypted = upload("/api/file", "secret.zip", zip);
		assertEquals(400, encrypted.get("code").asInt());
		assertTrue(encrypted.get("message").asText().contains("Encrypted"));

		// Nothing is expected to answer on port 1 of localhost, so the scanner gives no reply; the
		// finally puts the stub address back even if an assertion fails.
		setting("virus_scan_address", "localhost:1");
		try {
			JsonNode down = upload("/api/file", "notes.txt", "x".getBytes(StandardCharsets.UTF_8));
			assertEquals(400, down.get("code").asInt());
			assertTrue(down.get("message").asText().contains("did not answer"));
			// the editor's upload reports it as text
			assertTrue(post("/api/dextUpload/file", "Filedata", "a.txt", "x".getBytes(StandardCharsets.UTF_8)).contains("[a.txt]"));
		} finally {
			setting("virus_scan_address", scanner.address());
		}
		// With the scanner restored, the editor endpoint's text reply names the virus.
		assertTrue(post("/api/dextUpload/file", "Filedata", "e.txt", EICAR.getBytes(StandardCharsets.US_ASCII)).contains("virus"));
	}

	@Test
	public void previewAnUploadedFile() throws Exception {
		// The angle brackets check that the preview page escapes the text.
		JsonNode data = upload("/api/file", "plan.txt", "Step 1 <plan>\nStep 2".getBytes(StandardCharsets.UTF_8)).get("data");
		String url = preview("plan.txt", data);
		// preview returns a path starting with /go; substring(3) drops that prefix before userUrl
		// adds the server's own.
		assertTrue(url, url.matches("/go/api/preview/rs/[0-9a-f]{32}/index.html"));
		Reply page = alice.get(GoServer.userUrl(url.substring(3)));
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("Step 1 &lt;plan&gt;\nStep 2"));

		// Splitting /go/api/preview/rs/X/index.html on slashes gives empty, go, api, preview, rs,
		// X, index.html, so index 5 is the 32-character folder name.
		String folder = url.split("/")[5];
		JsonNode info = JSON.readTree(alice.get(GoServer.userUrl("/api/preview/rs/pdfinfo/" + folder + "/1")).body);
		assertEquals(1, info.get("pageCount").asInt());
		// The one page has the height the converter's PDF reports; page 2 does not exist, hence
		// the 400 below.
		assertEquals(842, info.get("height").asInt());
		assertTrue(alice.get(GoServer.userUrl(info.get("url").asText().substring(3))).body.startsWith("%PDF-1.4"));
		assertEquals(400, alice.get(GoServer.userUrl("/api/preview/rs/pdfinfo/" + folder + "/2")).status);

		// HTML keeps its text without scripts; a missing page sends the browser to the error page
		JsonNode html = upload("/api/file", "memo.html", "<p onclick=\"x()\">Hi</p><script>alert(1)</script>".getBytes(StandardCharsets.UTF_8)).get("data");
		String memo = alice.get(GoServer.userUrl(preview("memo.html", html).substring(3))).body;
		assertTrue(memo, memo.contains("<p>Hi</p>") && !memo.contains("alert") && !memo.contains("onclick"));
		// Appending a 0 makes a 33-character folder with no preview, which redirects to the error
		// page.
		Reply missing = alice.get(GoServer.userUrl("/api/preview/rs/" + folder + "0/index.html"));
		assertEquals(302, missing.status);
		assertTrue(missing.location, missing.location.contains("/go/error/500?msg="));
		// A file path that climbs out of the upload folder is rejected with 400.
		assertEquals(400, alice.post(GoServer.userUrl("/api/preview/tempFile?fileName=a.txt&hostId=h&filePath=/../../etc/passwd"), null).status);
		assertEquals(404, alice.get(GoServer.userUrl("/api/preview/attach/bm90LWFuLWlk")).status);
	}

	@Test
	public void imagesGetThumbnailsAndTheEditorGetsTheirUrl() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 400 by 200 RGB image encoded as PNG in memory.
		ImageIO.write(new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		JsonNode data = upload("/api/file", "chart.png", png.toByteArray()).get("data");
		String thumbnail = data.get("thumbnail").asText();
		// The thumbnail path is relative, so a slash is added before userUrl.
		assertTrue(thumbnail, thumbnail.startsWith("thumb/temp/") && thumbnail.contains("/small/"));
		HttpURLConnection small = (HttpURLConnection) new URL(GoServer.userUrl("/" + thumbnail)).openConnection();
		// The small thumbnail is scaled down to 160 pixels wide from the 400-pixel source.
		assertEquals(160, ImageIO.read(small.getInputStream()).getWidth());
		assertTrue(alice.get(GoServer.userUrl(preview("chart.png", data).substring(3))).body.contains("<img src=\"image.png\""));

		HttpURLConnection editor = (HttpURLConnection) new URL(GoServer.userUrl("/smarteditor/photo/upload/html5")).openConnection();
		editor.setRequestMethod("POST");
		editor.setDoOutput(true);
		editor.setRequestProperty("Cookie", aliceCookie);
		// The editor's HTML5 upload takes the raw image as the body and the URL-encoded name in a
		// file-name header, with no multipart.
		editor.setRequestProperty("file-name", "chart%20copy.png");
		try (OutputStream out = editor.getOutputStream()) {
			out.write(png.toByteArray());
		}
		String reply = read(editor.getInputStream());
		// The reply is query-string style text, and the name comes back form-encoded, so %20
		// becomes +.
		assertTrue(reply, reply.startsWith("&bNewLine=true&sFileName=chart+copy.png&sFileURL=/go/thumb/temp/"));
		// indexOf("/go/") + 3 keeps the path from /thumb/temp/ on for userUrl to prefix again; the
		// file there is the unscaled 400-pixel original.
		HttpURLConnection original = (HttpURLConnection) new URL(GoServer.userUrl(reply.substring(reply.indexOf("/go/") + 3))).openConnection();
		assertEquals(400, ImageIO.read(original.getInputStream()).getWidth());
		// The same upload without the Cookie header gets 401.
		HttpURLConnection anonymous = (HttpURLConnection) new URL(GoServer.userUrl("/smarteditor/photo/upload/html5")).openConnection();
		anonymous.setRequestMethod("POST");
		anonymous.setDoOutput(true);
		anonymous.getOutputStream().write(png.toByteArray());
		assertEquals(401, anonymous.getResponseCode());
	}

	@Test
	public void chatConnectionDataIsASessionOpenedAtTheChatServer() throws Exception {
		// The bosh endpoint returns the user's JID, the chat stub's URL and a session id.
		JsonNode bosh = JSON.readTree(alice.get(GoServer.userUrl("/api/bosh/user")).body).get("data");
		assertEquals("alice@example.com", bosh.get("jid").asText());
		assertEquals(chat.url(), bosh.get("boshUrl").asText());
		// The stub records which JID each session id belongs to, which shows the server opened the
		// session there.
		assertEquals("alice@example.com", chat.getJid(bosh.get("sid").asText()));

		// An unreachable chat URL turns the call into a 400; the finally restores the stub URL.
		setting("chat_bosh_url", "http://localhost:1/http-bind");
		try {
			assertEquals(400, alice.get(GoServer.userUrl("/api/bosh/user")).status);
		} finally {
			setting("chat_bosh_url", chat.url());
		}
	}

	/**
	 * Asks the server to build a preview of an uploaded file and returns the generated page's path
	 * from data.str. filePath is URL-encoded because it holds slashes, but fileName is sent as is,
	 * so names passed here must need no encoding.
	 */
	private static String preview(String fileName, JsonNode upload) throws Exception {
		Reply reply = alice.post(GoServer.userUrl("/api/preview/tempFile?fileName=" + fileName + "&hostId=" + upload.get("hostId").asText()
				+ "&filePath=" + URLEncoder.encode(upload.get("filePath").asText(), "UTF-8")), null);
		assertEquals(reply.body, 200, reply.status);
		return JSON.readTree(reply.body).get("data").get("str").asText();
	}

	/**
	 * Sends content as the multipart field named file and parses the reply body as JSON.
	 */
	private static JsonNode upload(String path, String fileName, byte[] content) throws IOException {
		return JSON.readTree(post(path, "file", fileName, content));
	}

	/** A multipart upload of one file as the part field, in alice's session; the reply body. */
	private static String post(String path, String field, String fileName, byte[] content) throws IOException {
		// nanoTime makes a boundary unlikely to appear in the content; the part is written with
		// CRLF line ends and closed by the boundary followed by two dashes.
		String boundary = "----files" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.userUrl(path)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Cookie", aliceCookie);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Uploads answer HTTP 200 even when refused; the refusal shows in the JSON code field
		// instead.
		assertEquals(200, connection.getResponseCode());
		return read(connection.getInputStream());
	}

	/**
	 * Logs alice in on a raw connection and returns the GOSESSIONID name=value pair, dropping the
	 * attributes after the first semicolon; fails if no such cookie was set.
	 */
	private static String sessionCookie() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.userUrl("/api/login")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write("{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		for (String cookie : connection.getHeaderFields().get("Set-Cookie")) {
			if (cookie.startsWith("GOSESSIONID=")) {
				return cookie.split(";", 2)[0];
			}
		}
		throw new AssertionError("no session cookie");
	}

	/**
	 * Reads the stream to its end into memory, decodes it as UTF-8 and closes it.
	 */
	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
