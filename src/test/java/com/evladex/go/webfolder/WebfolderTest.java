/*
 * Exercises the web folder end to end against a started server, as the two signed-in users alice
 * and bob. Setup starts the server, a mail stub and a preview converter stub, then writes the mail
 * host, both mail ports and the converter URL into the system config table so the server talks to
 * the stubs; teardown deletes exactly those rows and stops the stubs. The helper keep puts a text
 * file into one of alice's folders in two requests, and files lists one folder's files as a given
 * user sees them. Both tests build their folders and mail from these helpers.
 */
package com.evladex.go.webfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.stubs.PreviewConverterStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;

/** The web folder through the program: pages, folders and files, previews, mail attachments, sharing. */
public class WebfolderTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static GreenMail mail;
	private static PreviewConverterStub converter;
	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// Port 0 for both SMTP and IMAP lets the stub take free ports, which are read back from it
		// when the config rows are written.
		mail = MailServerStub.start(0, 0);
		converter = PreviewConverterStub.start(0);
		// Each pair is a config name and its value, written in the order listed.
		for (String[] setting : new String[][] {{"mail_host", "localhost"}, {"smtp_port", String.valueOf(mail.getSmtp().getPort())},
				{"imap_port", String.valueOf(mail.getImap().getPort())}, {"preview_converter_url", converter.url()}}) {
			// MERGE with KEY (name) updates the row if the name already exists and inserts it
			// otherwise, so a second run replaces the earlier values instead of failing on a
			// duplicate key.
			GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + setting[0] + "', '" + setting[1] + "')");
		}
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
	}

	@AfterClass
	public static void stop() throws Exception {
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port', 'imap_port', 'preview_converter_url')");
		mail.stop();
		converter.stop();
	}

	private static String api(String path) {
		return GoServer.userUrl("/api/webfolder" + path);
	}

	/** A file uploaded to the temp folder and kept in alice's folder at the path. */
	private static void keep(String path, String fileName, String text) throws IOException {
		// The upload answers with the hostId and filePath of the temp copy; file/create then
		// registers that copy under fileName in path, and the status is asserted so a failed
		// create stops the test here.
		JsonNode upload = JSON.readTree(alice.upload("POST", api("/file/upload?uploadType=json"), "theFile", fileName, text.getBytes(StandardCharsets.UTF_8)).body);
		assertEquals(200, alice.post(api("/file/create"), "{\"path\":\"" + path + "\",\"fileList\":[{\"hostId\":\"" + upload.get("hostId").asText() + "\",\"fileName\":\""
				+ fileName + "\",\"filePath\":\"" + upload.get("filePath").asText() + "\"}]}").status);
	}

	private static JsonNode files(Http who, String query) throws IOException {
		// Every listing asks for fullPath=top; the query adds path, type, userSeq or keyWord, and
		// only the fileList member of the data is returned.
		return who.get(api("/folder/list?fullPath=top&" + query)).data().get("fileList");
	}

	@Test
	public void aliceKeepsFilesInFoldersAndSharesOneWithBob() throws Exception {
		assertTrue(alice.get(GoServer.userUrl("/app/webfolder/home?path=/")).body.contains("id=\"webfolder\""));
		alice.post(api("/folder/create"), "{\"path\":\"/\",\"folderName\":\"Plans\"}");
		alice.post(api("/folder/create"), "{\"path\":\"/\",\"folderName\":\"Archive\"}");
		// A second folder of the same name in the same parent is expected to be refused with 400.
		assertEquals(400, alice.post(api("/folder/create"), "{\"path\":\"/\",\"folderName\":\"Plans\"}").status);
		keep("/Plans", "q1.txt", "first quarter");
		alice.post(api("/folder/rename"), "{\"path\":\"/Plans\",\"name\":\"q1.txt\",\"newName\":\"q1-final.txt\"}");
		// The uid is read after the rename and stays valid through the move, since later requests
		// in Archive use the same uid.
		long uid = files(alice, "path=/Plans").get(0).get("uid").asLong();
		assertEquals("q1-final.txt", files(alice, "path=/Plans").get(0).get("name").asText());
		// With move true the file leaves Plans, which the empty listing on the next line checks.
		alice.post(api("/folder/copymove"), "{\"path\":\"/Plans\",\"uids\":[" + uid + "],\"targetPath\":\"/Archive\",\"move\":true}");
		assertEquals(0, files(alice, "path=/Plans").size());
		assertEquals("first quarter", alice.get(api("/file/download?path=/Archive&uids=" + uid)).body);
		assertTrue(alice.get(api("/file/preview?path=/Archive&uid=" + uid)).data().get("url").asText().length() > 0);
		String tree = alice.get(api("/folder/tree")).data().toString();
		assertTrue(tree, tree.contains("\"name\":\"Archive\",\"path\":\"/Archive\"") && tree.contains("\"path\":\"/Plans\""));

		// Reader 3 is bob, who then addresses alice's folders with userSeq 2; the test relies on
		// these ids in the seeded users.
		alice.post(api("/folder/share"), "{\"path\":\"/Archive\",\"readerList\":[{\"userId\":3}]}");
		JsonNode shared = bob.get(api("/folder/list?fullPath=top&type=share")).data().get("folderList").get(0);
		assertEquals("Archive", shared.get("name").asText());
		assertEquals("q1-final.txt", files(bob, "type=share&userSeq=2&path=/Archive").get(0).get("name").asText());
		// Only Archive is shared, so bob is expected to get 403 on alice's other folder and 403
		// again when he, a reader, tries to delete.
		assertEquals(403, bob.get(api("/folder/list?fullPath=top&type=share&userSeq=2&path=/Plans")).status);
		assertEquals(403, bob.post(api("/folder/delete"), "{\"type\":\"share\",\"sharedUserSeq\":2,\"path\":\"/Archive\",\"uids\":[" + uid + "]}").status);
		// A path that climbs with .. segments is expected to be rejected with 400.
		assertEquals(400, alice.get(api("/file/download?path=/../../bob&uids=1")).status);
		alice.post(api("/folder/delete"), "{\"path\":\"/\",\"folderNames\":[\"Plans\"]}");
		assertEquals(404, alice.get(api("/folder/list?fullPath=top&path=/Plans")).status);
	}

	@Test
	public void mailAttachmentsGoIntoTheWebfolderAndBackIntoMail() throws Exception {
		keep("/", "agenda.txt", "the agenda");
		// attach/write turns the picked webfolder file into a mail attachment entry; its hostId
		// and upkey are passed to the send request as hostId and filePath under the new name
		// agenda-copy.txt.
		JsonNode attach = alice.post(api("/mail/attach/write"), "{\"path\":\"/\",\"uids\":[" + files(alice, "path=/&keyWord=agenda").get(0).get("uid") + "]}").data().get(0);
		JsonNode sent = alice.post(GoServer.userUrl("/api/mail/message/send"), "{\"to\":\"alice@example.com\",\"subject\":\"Agenda\",\"contents\":\"see file\",\"attachList\":[{\"hostId\":\""
				+ attach.get("hostId").asText() + "\",\"fileName\":\"agenda-copy.txt\",\"filePath\":\"" + attach.get("upkey").asText() + "\"}]}").data();
		// sendError is compared as text, so the test expects the literal value false.
		assertEquals("false", sent.get("sendError").asText());
		String uid = alice.post(GoServer.userUrl("/api/mail/message/list"), "{\"folder\":\"Inbox\",\"keyWord\":\"Agenda\"}").data().get("messageList").get(0).get("uid").asText();
		// Part 2 is the attachment; the body text sent as contents comes first in the message.
		alice.post(api("/mail/attach/save"), "{\"path\":\"/\",\"mailFolderName\":\"INBOX\",\"mailUid\":" + uid + ",\"parts\":[\"2\"]}");
		// The keyword agenda-copy matches only the saved copy, not the original agenda.txt, so
		// exactly one file is expected.
		JsonNode copy = files(alice, "path=/&keyWord=agenda-copy");
		assertEquals(1, copy.size());
		assertEquals("the agenda", alice.get(api("/file/download?path=/&uids=" + copy.get(0).get("uid"))).body);
	}
}
