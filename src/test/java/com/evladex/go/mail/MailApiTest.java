/*
 * Exercises the mail endpoints against an in-process GreenMail server and a preview converter
 * stub. The setup stores their host and ports in go_system_configs, and the teardown removes those
 * settings again. Sessions for alice and bob are signed in once and shared by every test. The
 * mailboxes also persist across tests, so each test finds its own messages by a distinctive
 * subject keyword and checks counts against a value taken before it sends. The helpers send mail
 * and wait for delivery, list and look up uids, and upload attachments that the send calls refer
 * to.
 */
package com.evladex.go.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.stubs.PreviewConverterStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mailbox over IMAP (GreenMail, in process): pages, folders, tags and shares, lists and counts,
 * reading, processing, attachments, writing and sending, addresses, bookmarks and the account.
 */
public class MailApiTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static GreenMail mail;
	private static PreviewConverterStub converter;
	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// Both stubs are started with port 0; the real ports are read back from the running
		// servers when the settings are written.
		mail = MailServerStub.start(0, 0);
		converter = PreviewConverterStub.start(0);
		setting("mail_host", "localhost");
		setting("smtp_port", String.valueOf(mail.getSmtp().getPort()));
		setting("imap_port", String.valueOf(mail.getImap().getPort()));
		setting("preview_converter_url", converter.url());
		alice = signIn("alice", "alice-pass-1");
		bob = signIn("bob", "bob-pass-1");
	}

	@AfterClass
	public static void stop() throws Exception {
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port', 'imap_port', 'preview_converter_url')");
		mail.stop();
		converter.stop();
	}

	/**
	 * MERGE keyed on name overwrites an existing value, which lets a test switch imap_port
	 * temporarily and restore it.
	 */
	private static void setting(String name, String value) throws Exception {
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	/**
	 * Signs in through the user login with company 1 and fails the test at once if the login does
	 * not answer 200.
	 */
	private static Http signIn(String user, String password) throws IOException {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}").status);
		return http;
	}

	private static String api(String path) {
		return GoServer.userUrl("/api/mail" + path);
	}

	/**
	 * Asserts 200 with the body as the failure message, then returns only the data field of the
	 * JSON reply.
	 */
	private static JsonNode data(Reply reply) throws IOException {
		assertEquals(reply.body, 200, reply.status);
		return JSON.readTree(reply.body).get("data");
	}

	private static String q(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** A message of alice; waits until the mail server has it. */
	private static JsonNode send(String to, String subject, String more) throws Exception {
		int before = mail.getReceivedMessages().length;
		JsonNode sent = data(alice.post(api("/message/send"), "{\"to\":\"" + to + "\",\"subject\":\"" + subject + "\",\"contents\":\"<p>Hello " + subject
				+ "</p>\"" + more + "}"));
		assertFalse(sent.get("sendError").asBoolean());
		assertFalse(sent.get("saveError").asBoolean());
		assertTrue(mail.waitForIncomingEmail(5000, before + 1));
		return sent;
	}

	/** The messages of the folder that hold the keyword, newest first. */
	private static JsonNode list(Http who, String folder, String keyword, String more) throws IOException {
		return data(who.post(api("/message/list"), "{\"folder\":\"" + folder + "\",\"keyWord\":\"" + keyword + "\"" + more + "}")).get("messageList");
	}

	/**
	 * Takes the first, newest match; with no match Jackson's get(0) gives null and the call fails
	 * with a NullPointerException.
	 */
	private static String uid(Http who, String folder, String keyword) throws IOException {
		return list(who, folder, keyword, "").get(0).get("uid").asText();
	}

	/** A file uploaded to the temp folder by alice: its upload model. */
	private static String upload(String fileName, String text) throws IOException {
		String boundary = "----mail" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.userUrl("/api/file")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Cookie", alice.cookieHeader());
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n"
					+ text + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return JSON.readTree(in).get("data").toString();
		}
	}

	@Test
	public void mailPagesRenderTheirViews() throws Exception {
		Reply home = alice.get(GoServer.userUrl("/app/mail/home?folder=Sent&work=list"));
		assertEquals(200, home.status);
		// The page must render the mail root with the folder and read mode taken from the query.
		assertTrue(home.body, home.body.contains("id=\"mail\"") && home.body.contains("data-folder=\"Sent\"") && home.body.contains("data-read-mode=\"list\""));
		assertTrue(alice.get(GoServer.userUrl("/app/mail/popup/process")).body.contains("data-data=\"{}\""));
		assertEquals(200, alice.get(GoServer.userUrl("/app/mail/ndrguide")).status);
		// A path that climbs out with ../ is not followed; the page redirects to the error 500
		// page.
		assertTrue(alice.get(GoServer.userUrl("/app/mail/popup/process?path=" + q("../login"))).location.endsWith("/error/500"));
		assertEquals("enabled", data(bob.get(api("/accountstatus"))).asText());
	}

	@Test
	public void bobReadsWhatAliceSentWithItsAttachment() throws Exception {
		// Counts are taken first because bob's INBOX already holds mail from other tests.
		int inbox = data(bob.get(api("/message/count?folder=Inbox"))).asInt();
		int unseen = data(bob.get(api("/message/count?folder=Inbox&flag=U"))).asInt();
		String attach = upload("notes.txt", "attached words");
		// The first message goes to a display-name address with an attachment, the second to a
		// bare address as plain text.
		String messageId = send("Bob Lee <bob@example.com>", "Plan one", ",\"attachList\":[" + attach + "]").get("messageId").asText();
		send("bob@example.com", "Plan two", ",\"html\":false");
		assertEquals(inbox + 2, data(bob.get(api("/message/count?folder=Inbox"))).asInt());
		assertEquals(unseen + 2, data(bob.get(api("/message/count?folder=Inbox&flag=U"))).asInt());
		// The trailing space in "plan " matches both subjects; the list is newest first, so Plan
		// two comes first and only Plan one has an attachment.
		JsonNode plans = list(bob, "Inbox", "plan ", "");
		assertEquals(2, plans.size());
		assertEquals("Plan two", plans.get(0).get("subject").asText());
		assertTrue(plans.get(1).get("attach").asBoolean() && !plans.get(0).get("attach").asBoolean());

		String uid = plans.get(1).get("uid").asText();
		JsonNode read = data(bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + "}"));
		assertTrue(read.get("contents").asText().contains("Hello Plan one"));
		assertEquals("Alice Kim <alice@example.com>", read.get("from").asText());
		JsonNode file = read.get("attachList").get(0);
		assertEquals("notes.txt", file.get("fileName").asText());
		// Reading the message marks it seen, so the unseen count drops from +2 to +1.
		assertEquals(unseen + 1, data(bob.get(api("/message/count?folder=Inbox&flag=U"))).asInt());
		assertEquals("attached words",
				bob.get(api("/message/attach/download?folderName=INBOX&uid=" + uid + "&part=" + file.get("part").asText())).body);

		// the .eml is the message the mail server holds
		Reply eml = bob.get(api("/message/download?folder=INBOX&uids=" + uid + "&sharedFlag=off&sharedFolderName=&sharedUserSeq=0"));
		assertEquals(200, eml.status);
		MimeMessage held = null;
		// Finds the held message by Message-ID; the .eml must end with that whole message once
		// line endings are normalised and whitespace trimmed.
		for (MimeMessage received : mail.getReceivedMessages()) {
			held = messageId.equals(received.getMessageID()) ? received : held;
		}
		assertTrue(eml.body.replace("\r\n", "\n").trim().endsWith(GreenMailUtil.getWholeMessage(held).replace("\r\n", "\n").trim()));
		assertTrue(bob.get(api("/message/source?folder=INBOX&uid=" + uid + "&sharedFlag=off&sharedFolderName=&sharedUserSeq=0")).body.contains(messageId));

		// alice keeps both in Sent; the sender's other mail is related
		assertEquals(2, list(alice, "Sent", "plan ", "").size());
		String related = data(bob.post(api("/message/relation"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + "}")).get("messageList").toString();
		// Related mail is the sender's other mail, so it shows Plan two but not the message being
		// read.
		assertTrue(related.contains("Plan two") && !related.contains("Plan one"));
		assertEquals(2, data(bob.get(api("/message/gadget?count=2&folder=" + q("quick/unseen")))).get("messageList").size());
	}

	@Test
	public void theMailboxOpensWithTheProgramsPasswordNotTheAddress() throws Exception {
		// A second IMAP server whose bob account has a password other than the address; the count
		// call can answer 200 only if the program's password is what opens it.
		GreenMail guarded = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_IMAP));
		guarded.start();
		guarded.setUser("bob@example.com", "bob@example.com", "imap-secret-1");
		try {
			setting("imap_port", String.valueOf(guarded.getImap().getPort()));
			assertEquals(0, data(bob.get(api("/message/count?folder=Inbox"))).asInt());
		} finally {
			// Restores the main server's port even on failure, or every later test would talk to
			// the stopped server.
			setting("imap_port", String.valueOf(mail.getImap().getPort()));
			guarded.stop();
		}
	}

	@Test
	public void noRecipientIsRefusedAndBadDatesToo() throws Exception {
		// Without any recipient the send fails with 400 and nothing is saved in Sent.
		Reply refused = alice.post(api("/message/send"), "{\"subject\":\"Nobody\",\"contents\":\"x\"}");
		assertEquals(400, refused.status);
		assertTrue(refused.body.contains("no recipient"));
		assertEquals(0, list(alice, "Sent", "Nobody", "").size());
		assertEquals(400, alice.post(api("/message/list"), "{\"folder\":\"all\",\"sdate\":\"yesterday\"}").status);
		assertEquals(404, alice.post(api("/message/list"), "{\"folder\":\"Nowhere\"}").status);
	}

	@Test
	public void bobFlagsTagsAndMovesMessages() throws Exception {
		send("bob@example.com", "Move me", "");
		send("bob@example.com", "Tag me", "");
		String move = uid(bob, "Inbox", "Move me");
		String tag = uid(bob, "Inbox", "Tag me");
		// The flag call returns the uids it changed; an unknown flag type like red is refused with
		// 400.
		assertEquals("[\"" + tag + "\"]", data(bob.post(api("/message/flag"), "{\"folderName\":\"INBOX\",\"uids\":[" + tag + "],\"flagType\":\"flagged\",\"on\":true}")).toString());
		assertEquals(tag, list(bob, "Inbox", "Tag me", ",\"flag\":\"F\"").get(0).get("uid").asText());
		assertEquals(400, bob.post(api("/message/flag"), "{\"folderName\":\"INBOX\",\"uids\":[" + tag + "],\"flagType\":\"red\",\"on\":true}").status);

		data(bob.post(api("/tag/create?tagName=Urgent&tagColor=red"), null));
		JsonNode tags = data(bob.get(api("/tag/list")));
		// The new tag is taken as the last one in the list.
		String tagId = tags.get(tags.size() - 1).get("id").asText();
		data(bob.post(api("/message/tag"), "{\"folderName\":\"INBOX\",\"uids\":[" + tag + "],\"tagId\":" + tagId + "}"));
		assertEquals(tagId, list(bob, "all", "Tag me", ",\"tagId\":" + tagId).get(0).get("tags").get(0).asText());
		// alice has no such tag
		assertEquals(404, alice.post(api("/message/tag"), "{\"folderName\":\"INBOX\",\"uids\":[1],\"tagId\":" + tagId + "}").status);

		data(bob.post(api("/folder/create?folderName=Keep"), null));
		// Creating a folder that already exists is refused with 400.
		assertEquals(400, bob.post(api("/folder/create?folderName=Keep"), null).status);
		data(bob.post(api("/message/move"), "{\"folderName\":\"INBOX\",\"uids\":[" + move + "],\"targetFolderName\":\"Keep\"}"));
		assertEquals(0, list(bob, "Inbox", "Move me", "").size());
		assertEquals(1, list(bob, "Keep", "Move me", "").size());
		String kept = uid(bob, "Keep", "Move me");
		data(bob.post(api("/message/copy"), "{\"folderName\":\"Keep\",\"uids\":[" + kept + "],\"targetFolderName\":\"INBOX\"}"));
		// Deleting from Keep moves the message to Trash; deleting it from Trash removes it for
		// good.
		data(bob.post(api("/message/delete"), "{\"folderName\":\"Keep\",\"uids\":[" + kept + "]}"));
		String trashed = uid(bob, "Trash", "Move me");
		data(bob.post(api("/message/delete"), "{\"folderName\":\"Trash\",\"uids\":[" + trashed + "]}"));
		assertEquals(0, list(bob, "Trash", "Move me", "").size());
		// The integrity value for a message is expected to be exactly 64 characters long.
		assertEquals(64, data(bob.post(api("/message/integrity?folderName=INBOX&uid=" + tag), null)).asText().length());

		// everything "me" in the INBOX at once; then spam and back
		data(bob.post(api("/message/all"), "{\"folder\":\"INBOX\",\"keyWord\":\" me\",\"processType\":\"seen\"}"));
		assertEquals(0, list(bob, "Inbox", " me", ",\"flag\":\"U\"").size());
		data(bob.post(api("/message/filter"), "{\"folderName\":\"INBOX\",\"uids\":[" + tag + "],\"filterType\":\"spam\"}"));
		String spam = uid(bob, "Spam", "Tag me");
		// Marking the spam copy as ham brings it back to the Inbox.
		data(bob.post(api("/message/bayesian?folderName=Spam&uid=" + spam + "&ruleType=ham"), null));
		assertEquals(1, list(bob, "Inbox", "Tag me", "").size());
	}

	@Test
	public void aRuleMovesTheSendersMail() throws Exception {
		send("bob@example.com", "Rule one", "");
		data(bob.post(api("/folder/create?folderName=FromAlice"), null));
		data(bob.post(api("/message/rule"), "{\"folderName\":\"INBOX\",\"uids\":[" + uid(bob, "Inbox", "Rule one") + "],\"targetFolderName\":\"FromAlice\"}"));
		// The rule moves the sender's mail, not just the one message, so no mail from alice is
		// left in the Inbox.
		assertEquals(0, list(bob, "Inbox", "alice@", "").size());
		assertEquals(1, list(bob, "FromAlice", "Rule one", "").size());
		// Moves everything back to INBOX so tests that look up alice's mail in bob's Inbox still
		// find it.
		data(bob.post(api("/message/all"), "{\"folder\":\"FromAlice\",\"processType\":\"move\",\"targetFolderName\":\"INBOX\"}"));
	}

	@Test
	public void foldersAreSharedRenamedAndDeleted() throws Exception {
		send("alice@example.com", "Shared note", "");
		data(alice.post(api("/folder/create?folderName=Projects"), null));
		data(alice.post(api("/message/move"), "{\"folderName\":\"INBOX\",\"uids\":[" + uid(alice, "Inbox", "Shared note") + "],\"targetFolderName\":\"Projects\"}"));
		JsonNode projects = null;
		for (JsonNode folder : data(alice.get(api("/folder/all"))).get("folderList")) {
			projects = "Projects".equals(folder.get("fullName").asText()) ? folder : projects;
		}
		assertEquals(1, projects.get("total").asInt());
		// sharedUserSeq 2 names alice as the owner; with these fields set, the folder field of the
		// request is not used, hence ignored below.
		String shared = ",\"sharedFlag\":\"on\",\"sharedFolderName\":\"Projects\",\"sharedUserSeq\":2";
		// Before alice adds bob as a reader, the shared list is refused with 403.
		assertEquals(403, bob.post(api("/message/list"), "{\"folder\":\"Projects\"" + shared + "}").status);
		assertEquals(200, alice.send("PUT", api("/folder/share/reader"), "{\"folderUid\":" + projects.get("uid") + ",\"folderName\":\"Projects\",\"readerIds\":[3]}").status);
		assertEquals("Bob Lee", data(alice.get(api("/folder/share/reader?folderUid=" + projects.get("uid")))).get(0).get("name").asText());
		assertEquals("Alice Kim", data(bob.get(api("/folder/all"))).get("sharedFolderList").get(0).get("sharedUserName").asText());
		JsonNode sharedList = list(bob, "ignored", "Shared note", shared);
		assertEquals(1, sharedList.size());
		assertEquals(200, bob.post(api("/message/read"), "{\"uid\":" + sharedList.get(0).get("uid") + shared + "}").status);
		// bob can not read alice's INBOX
		assertEquals(403, bob.post(api("/message/read"), "{\"uid\":1,\"sharedFlag\":\"on\",\"sharedFolderName\":\"INBOX\",\"sharedUserSeq\":2}").status);

		data(alice.post(api("/folder/create?folderName=Private"), null));
		// Renaming onto an existing name is refused and leaves the shared name unchanged; a valid
		// rename shows up in bob's shared list.
		assertEquals(400, alice.post(api("/folder/modify?previousName=Projects&newName=Private"), null).status);
		assertEquals("Projects", data(bob.get(api("/folder/all"))).get("sharedFolderList").get(0).get("fullName").asText());
		data(alice.post(api("/folder/modify?previousName=Projects&newName=Work"), null));
		assertEquals("Work", data(bob.get(api("/folder/all"))).get("sharedFolderList").get(0).get("fullName").asText());
		// Trash cannot be deleted; deleting the shared folder removes it from bob's shared list.
		assertEquals(400, alice.post(api("/folder/delete?folderName=Trash"), null).status);
		data(alice.post(api("/folder/delete?folderName=Work"), null));
		assertEquals(0, data(bob.get(api("/folder/all"))).get("sharedFolderList").size());

		data(alice.post(api("/searchquery/create?searchName=Plans&searchQuery=plan"), null));
		JsonNode queries = data(alice.get(api("/searchquery/list")));
		assertEquals("plan", queries.get(0).get("query").asText());
		data(alice.post(api("/searchquery/delete?searchQueryIds=" + queries.get(0).get("id").asText()), null));
		assertEquals(0, data(alice.get(api("/searchquery/list"))).size());
	}

	@Test
	public void aSharedFolderShowsItsCounts() throws Exception {
		send("bob@example.com", "Counted one", "");
		send("bob@example.com", "Counted two", "");
		data(bob.post(api("/folder/create?folderName=Counted"), null));
		// Moving both messages in one call without reading them leaves them unseen, so alice sees
		// total 2 and unseen 2.
		data(bob.post(api("/message/all"), "{\"folder\":\"INBOX\",\"keyWord\":\"Counted \",\"processType\":\"move\",\"targetFolderName\":\"Counted\"}"));
		assertEquals(200, bob.send("PUT", api("/folder/share/reader"), "{\"folderUid\":1,\"folderName\":\"Counted\",\"readerIds\":[2]}").status);
		JsonNode shared = data(alice.get(api("/folder/all"))).get("sharedFolderList").get(0);
		assertEquals(2, shared.get("total").asInt());
		assertEquals(2, shared.get("unseen").asInt());
	}

	@Test
	public void attachmentsZipDeleteAndPreview() throws Exception {
		send("bob@example.com", "Two files", ",\"attachList\":[" + upload("a.txt", "first") + "," + upload("b.txt", "second") + "]");
		String uid = uid(bob, "Inbox", "Two files");
		// The first call builds the zip and names it; the second call downloads it by that name.
		JsonNode zip = data(bob.post(api("/message/attach/download/all"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + "}"));
		Reply zipped = bob.get(api("/message/attach/download/all?downloadFileName=files.zip&zipFileName=" + q(zip.get("zipFileName").asText())));
		assertTrue(zipped.body.contains("a.txt") && zipped.body.contains("b.txt"));
		JsonNode preview = data(bob.get(api("/message/attach/preview?folderName=INBOX&uid=" + uid + "&part=2")));
		assertTrue(preview.get("url").asText().contains("/api/preview/rs/"));

		// Deleting an attachment rewrites the message, so the call returns a new uid and the old
		// uid reads as 404.
		String newUid = data(bob.post(api("/message/attach/delete?folderName=INBOX&uid=" + uid + "&part=2"), null)).asText();
		JsonNode read = data(bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + newUid + "}"));
		assertEquals(1, read.get("attachList").size());
		assertEquals("b.txt", read.get("attachList").get(0).get("fileName").asText());
		assertEquals(404, bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + "}").status);
		// Removing all attachments again replaces the message, so its uid is looked up afresh by
		// subject.
		data(bob.post(api("/message/attach/delete/all"), "{\"folderName\":\"INBOX\",\"uids\":[" + newUid + "]}"));
		String last = uid(bob, "Inbox", "Two files");
		assertEquals(0, data(bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + last + "}")).get("attachList").size());
	}

	/** A message in bob's INBOX (put there over IMAP) with a message and a TNEF file (winmail.dat holding memo.txt) attached. */
	@Test
	public void nestedMessageAndTnefAttachment() throws Exception {
		// Builds a three-part message (text, a nested message and a TNEF file) with JavaMail and
		// appends it over IMAP. GreenMail accepts bob's address as both user name and password
		// here.
		Session session = Session.getInstance(new Properties());
		MimeMessage inner = new MimeMessage(session);
		inner.setSubject("Inner mail");
		inner.setText("inner text");
		MimeBodyPart nested = new MimeBodyPart();
		nested.setContent(inner, "message/rfc822");
		MimeBodyPart tnef = new MimeBodyPart();
		tnef.setContent(tnef("memo.txt", "memo words"), "application/ms-tnef");
		tnef.setFileName("winmail.dat");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("outer text");
		MimeMessage outer = new MimeMessage(session);
		outer.setSubject("Outer mail");
		outer.setContent(new MimeMultipart(text, nested, tnef));
		outer.saveChanges();
		Store store = session.getStore("imap");
		store.connect("localhost", mail.getImap().getPort(), "bob@example.com", "bob@example.com");
		store.getFolder("INBOX").appendMessages(new Message[] {outer});
		store.close();

		String uid = uid(bob, "Inbox", "Outer mail");
		JsonNode files = data(bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + "}")).get("attachList");
		// The nested message is offered as message.eml, and the TNEF file is listed together with
		// the file it holds.
		assertEquals("[message.eml, winmail.dat, memo.txt]", files.findValuesAsText("fileName").toString());
		JsonNode read = data(bob.post(api("/message/nested/read"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + ",\"part\":\"2\"}"));
		assertEquals("Inner mail", read.get("subject").asText());
		assertTrue(read.get("contents").asText().contains("inner text"));
		// part 2 is the nested message and nestedPart 1 its body; part 3 is the TNEF file and
		// tnefKey picks the inner file by name.
		assertEquals("inner text", bob.get(api("/message/attach/download?folderName=INBOX&uid=" + uid + "&part=2&nestedPart=1")).body.trim());
		assertEquals("memo words", bob.get(api("/message/tnef/attach/download?folderName=INBOX&uid=" + uid + "&part=3&tnefKey=memo.txt")).body);
		// Part 1 is the plain text part, not a message, so nested read answers 404.
		assertEquals(404, bob.post(api("/message/nested/read"), "{\"folderName\":\"INBOX\",\"uid\":" + uid + ",\"part\":\"1\"}").status);
	}

	/** A TNEF stream holding one file (attachment attributes: render data, title, data). */
	private static byte[] tnef(String name, String content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Values are written least significant byte first by writeInt, and the two bytes after the
		// signature are written as they stand.
		writeInt(out, 0x223E9F78);
		out.write(new byte[] {1, 0});
		attribute(out, 0x00069002, new byte[14]);
		// The title is null-terminated ASCII; the render data is fourteen zero bytes.
		attribute(out, 0x00018010, (name + "\0").getBytes(StandardCharsets.US_ASCII));
		attribute(out, 0x0006800F, content.getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	/**
	 * Each attribute is a level byte of 2, the type and id, the length, the data, then a 16-bit
	 * checksum. The checksum is the unsigned sum of the data bytes, low byte first: data 01 FF
	 * sums to 256, so it is written as 00 01.
	 */
	private static void attribute(ByteArrayOutputStream out, int typeAndId, byte[] data) {
		out.write(2);
		writeInt(out, typeAndId);
		writeInt(out, data.length);
		out.write(data, 0, data.length);
		int sum = 0;
		for (byte b : data) {
			sum += b & 0xff;
		}
		out.write(sum & 0xff);
		out.write((sum >> 8) & 0xff);
	}

	/**
	 * Writes the four bytes lowest first: 0x00018010 becomes 10 80 01 00.
	 */
	private static void writeInt(ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}

	@Test
	public void writeAutoSaveAndCounts() throws Exception {
		JsonNode first = data(alice.post(api("/message/autosave"), "{\"sendType\":\"draft\",\"to\":\"bob@example.com\",\"subject\":\"Draft one\"}"));
		assertTrue(first.get("success").asBoolean());
		// Passing the first draft's messageId makes the second autosave replace that draft,
		// leaving one draft whose subject is Draft two.
		JsonNode second = data(alice.post(api("/message/autosave"), "{\"sendType\":\"draft\",\"to\":\"bob@example.com\",\"subject\":\"Draft two\",\"draftMessageId\":"
				+ first.get("messageId") + "}"));
		JsonNode drafts = list(alice, "Drafts", "Draft ", "");
		assertEquals(1, drafts.size());
		assertEquals("Draft two", drafts.get(0).get("subject").asText());
		JsonNode draft = data(alice.post(api("/message/write"), "{\"writeType\":\"draft\",\"folderName\":\"Drafts\",\"uid\":" + drafts.get(0).get("uid") + "}"));
		assertEquals(second.get("messageId"), draft.get("draftMessageId"));
		assertEquals("bob@example.com", draft.get("to").asText());

		send("bob@example.com", "Answer me", "");
		String uid = uid(bob, "Inbox", "Answer me");
		JsonNode reply = data(bob.post(api("/message/write"), "{\"writeType\":\"reply\",\"folderName\":\"INBOX\",\"uid\":" + uid + "}"));
		assertEquals("Re: Answer me", reply.get("subject").asText());
		assertEquals("Alice Kim <alice@example.com>", reply.get("to").asText());
		// Sending with writeType reply and the original uid marks the original as answered.
		data(bob.post(api("/message/send"), "{\"to\":\"alice@example.com\",\"subject\":\"Re: Answer me\",\"writeType\":\"reply\",\"folderName\":\"INBOX\",\"uid\":" + uid + "}"));
		assertTrue(list(bob, "Inbox", "Answer me", "").get(0).get("answered").asBoolean());
		// An unknown writeType is refused with 400.
		assertEquals(400, bob.post(api("/message/write"), "{\"writeType\":\"other\",\"folderName\":\"INBOX\",\"uid\":" + uid + "}").status);

		// The two bob addresses differ only in case and display name and count once, so with the
		// cc there are two recipients.
		assertEquals(2, data(alice.post(api("/recipientcount?to=" + q("bob@example.com, Bob <BOB@example.com>") + "&cc=admin@example.com"), null)).asInt());
		assertTrue(data(bob.post(api("/sendmailcount?sendType=normal"), null)).asInt() >= 1);
		JsonNode preview = data(alice.post(api("/message/write/preview"), "{\"to\":\"bob@example.com\",\"subject\":\"Look\"}"));
		assertEquals("Alice Kim <alice@example.com>", preview.get("from").asText());
	}

	@Test
	public void addressesAreSearchedAndChecked() throws Exception {
		assertEquals("[\"Bob Lee <bob@example.com>\"]", data(alice.post(api("/address/search/name?keyword=bob"), null)).toString());
		assertEquals(0, data(alice.post(api("/address/search/name?keyword=nobody-here"), null)).size());
		// Each keyword is either found and mapped to its full address, or returned in the empty
		// list.
		JsonNode names = data(alice.post(api("/address/search/names?keywords=bob@example.com&keywords=nobody-here"), null));
		assertEquals("Bob Lee <bob@example.com>", names.get("singleAddressList").get("bob@example.com").asText());
		assertEquals("nobody-here", names.get("emptyAddressList").get(0).asText());
		// The check is true when any of the addresses is outside, and the domain check tells the
		// example.com address from the outside one.
		assertTrue(data(alice.post(api("/address/search/external?emailArray=bob@example.com&emailArray=x@elsewhere.org"), null)).asBoolean());
		assertFalse(data(alice.post(api("/address/search/external/domain?to=bob@example.com"), null)).asBoolean());
		assertTrue(data(alice.post(api("/address/search/external/domain?to=x@elsewhere.org"), null)).asBoolean());
		assertTrue(data(alice.post(api("/address/sendallow/check?to=x@elsewhere.org"), null)).asBoolean());
	}

	@Test
	public void bookmarksAreKeptInOrder() throws Exception {
		data(bob.post(api("/bookmark/save?bookmarkType=folder&bookmarkName=Inbox&bookmarkValue=INBOX"), null));
		data(bob.post(api("/bookmark/save?bookmarkType=folder&bookmarkName=Sent&bookmarkValue=Sent"), null));
		JsonNode bookmarks = data(bob.get(api("/bookmark/list")));
		// Sends the two ids in reverse order, so Sent comes first afterwards.
		data(bob.post(api("/bookmark/update?bookmarkSeqArray=" + bookmarks.get(1).get("id") + "&bookmarkSeqArray=" + bookmarks.get(0).get("id")), null));
		// The plus in the query is a space, so the bookmark is renamed to Sent mail; it stays
		// first after the reorder.
		data(bob.post(api("/bookmark/change?bookmarkType=folder&bookmarkName=Sent+mail&bookmarkValue=Sent&preBookmarkValue=Sent"), null));
		assertEquals("Sent mail", data(bob.get(api("/bookmark/list"))).get(0).get("bookmarkName").asText());
		data(bob.post(api("/bookmark/delete?bookmarkType=folder&bookmarkValue=INBOX"), null));
		// Changing a bookmark whose previous value does not exist answers 404.
		assertEquals(404, bob.post(api("/bookmark/change?bookmarkType=folder&bookmarkName=X&bookmarkValue=X&preBookmarkValue=none"), null).status);
	}
}
