/*
 * Exercises the mail module end to end over HTTP. A one-time setup starts the program, a mail
 * admin stub and a GreenMail server, points the program's system configs at them, and signs in two
 * users whose sessions and mailboxes every test shares. Tests build request bodies by string
 * concatenation through small helpers, then check results through the same API, through GreenMail
 * directly, or by pulling links out of delivered message HTML. Reads that must wait for delivery
 * go through the polling helper, while counts read once. Most tests switch their settings back off
 * at the end so later tests start from defaults.
 */
package com.evladex.go.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * Mail settings and files, through the program and the mail server stand-in (GreenMail, which applies the
 * delivery rules the mail admin stand-in holds): uploads and .eml import, settings and the rules the
 * mail server applies, read receipts, big attachments, protected mail, POP3 fetch, the admin banner,
 * the public mail API and Open API v2.
 */
public class MailSettingsAndFilesTest {

	/**
	 * Parses upload replies, which come back as raw bodies, and builds the signed-mail body so its
	 * HTML gets proper JSON escaping.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Set once in start and shared by all tests, so each test uses its own subjects to keep
	 * keyword searches from matching another test's mail.
	 */
	private static MailAdminStub mailAdmin;
	private static GreenMail mail;
	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		mailAdmin = MailAdminStub.start(0);
		// The mail server gets the admin stub's URL so delivery can apply the rules saved there;
		// the ports it actually bound are read back from GreenMail below rather than assumed.
		mail = MailServerStub.start(0, 0, 0, mailAdmin.url());
		setting("mail_host", "localhost");
		setting("smtp_port", String.valueOf(mail.getSmtp().getPort()));
		setting("imap_port", String.valueOf(mail.getImap().getPort()));
		setting("mail_admin_url", mailAdmin.url());
		// The last flag is false for both users and true only for the admin sign-in in the banner
		// test.
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removes just the four rows start wrote, which MERGE may have inserted or overwritten.
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port', 'imap_port', 'mail_admin_url')");
		mail.stop();
		mailAdmin.stop();
	}

	private static void setting(String name, String value) throws Exception {
		// MERGE with KEY (name) updates the row whose name matches or inserts one, so a row
		// already present does not raise a duplicate-key error.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	private static String api(String path) {
		// For example api("/message/list") becomes the user URL of "/api/mail/message/list".
		return GoServer.userUrl("/api/mail" + path);
	}

	private static String q(String value) throws IOException {
		// Used for values placed in query strings, such as message ids and file paths; "Api hello"
		// encodes as "Api+hello".
		return URLEncoder.encode(value, "UTF-8");
	}

	private static JsonNode send(Http who, String to, String subject, String more) throws IOException {
		// The `more` text is pasted right after the contents field, so it must start with a comma,
		// as in ",\"receiveNoti\":true"; an empty string adds nothing. No value is escaped, so
		// subjects and addresses must not contain quotes.
		JsonNode sent = who.post(api("/message/send"), "{\"to\":\"" + to + "\",\"subject\":\"" + subject + "\",\"contents\":\"<p>About " + subject + "</p>\"" + more + "}").data();
		// Fails with the whole reply as the message if either the send or the save to Sent
		// reported an error.
		assertFalse(sent.toString(), sent.get("sendError").asBoolean() || sent.get("saveError").asBoolean());
		return sent;
	}

	/** The messages of the folder holding the keyword, once there are some. */
	private static JsonNode listed(Http who, String folder, String keyword) throws Exception {
		// Polls up to 50 times with 100 ms pauses, about five seconds in all, returning as soon as
		// the list is non-empty because delivery can land after the send call returns.
		for (int i = 0; i < 50; i++) {
			JsonNode found = who.post(api("/message/list"), "{\"folder\":\"" + folder + "\",\"keyWord\":\"" + keyword + "\"}").data().get("messageList");
			if (found.size() > 0) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing in " + folder + " holds " + keyword);
	}

	/**
	 * Reads once with no waiting, so a zero here only holds at that moment.
	 */
	private static int count(Http who, String folder, String keyword) throws IOException {
		return who.post(api("/message/list"), "{\"folder\":\"" + folder + "\",\"keyWord\":\"" + keyword + "\"}").data().get("messageList").size();
	}

	/** The contents of the newest message of bob's INBOX holding the keyword. */
	private static String bobReads(String keyword) throws Exception {
		// Listing takes the folder as "Inbox" but reading takes "INBOX"; the uid node is
		// concatenated as JSON, so it keeps its number or string form.
		return bob.post(api("/message/read"), "{\"folderName\":\"INBOX\",\"uid\":" + listed(bob, "Inbox", keyword).get(0).get("uid") + "}").data().get("contents").asText();
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// On no match the whole text becomes the failure message.
		assertTrue(text, matcher.find());
		// Links inside message HTML carry entities such as &amp; between parameters, so group 1 is
		// unescaped before it is used as a URL.
		return StringEscapeUtils.unescapeHtml(matcher.group(1));
	}

	@Test
	public void anEmlGoesIntoAFolderAndUploadsWaitInTheTempFolder() throws Exception {
		// The target folder has to exist before an .eml can be uploaded into it.
		alice.post(api("/folder/create?folderName=Imported"), null);
		// A minimal message: CRLF line ends, with the blank line separating headers from body.
		byte[] eml = "From: Carol <carol@partner.example.net>\r\nTo: alice@example.com\r\nSubject: Old letter\r\n\r\nKept for years\r\n".getBytes(StandardCharsets.UTF_8);
		assertTrue(alice.upload("POST", api("/message/upload?folderName=Imported"), "theFile", "old.eml", eml).body.contains("\"success\""));
		assertEquals("Old letter", listed(alice, "Imported", "Old letter").get(0).get("subject").asText());
		// The same bytes under a .txt name are refused with emlError, so the name's extension
		// decides whether an upload is accepted as mail.
		assertTrue(alice.upload("POST", api("/message/upload?folderName=Imported"), "theFile", "old.txt", eml).body.contains("emlError"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2x2 PNG is made in memory so the test needs no image file.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		JsonNode image = JSON.readTree(alice.upload("POST", api("/image/upload"), "NewFile", "dot.png", png.toByteArray()).body);
		String root = GoServer.userUrl("");
		// fileURL already includes the context path, so that suffix is cut off the user root
		// before appending, or the path would appear twice.
		Reply shown = alice.get(root.substring(0, root.length() - GoServer.CONTEXT_PATH.length()) + image.get("fileURL").asText());
		// A PNG's signature bytes include the letters PNG, so this shows real image bytes came
		// back.
		assertTrue(shown.body.contains("PNG"));
		// Mail bytes named dot.png are refused with a message, so image uploads are checked by
		// content, not only by name.
		assertTrue(JSON.readTree(alice.upload("POST", api("/image/upload"), "NewFile", "dot.png", eml).body).get("errorMessage").asText().length() > 0);

		JsonNode file = JSON.readTree(alice.upload("POST", GoServer.userUrl("/api/webfolder/file/upload?uploadType=json"), "theFile", "notes.txt",
				"kept words".getBytes(StandardCharsets.UTF_8)).body);
		assertEquals("success", file.get("uploadResult").asText());
		// fileSize=10 is the byte length of "kept words".
		assertEquals("kept words", alice.get(api("/file/temp/download?fileSize=10&fileName=notes.txt&filePath=" + q(file.get("filePath").asText()))).body);
	}

	@Test
	public void theWriteFormCarriesTheDefaultSignatureIntoTheMail() throws Exception {
		assertEquals(200, alice.post(api("/setting/sign/data"), "{\"signName\":\"Work\",\"signContent\":\"<p>Alice Kim, Engineering</p>\"}").status);
		// Turning signatures on is a separate call from saving one; the only saved signature is
		// then reported as default.
		assertEquals(200, alice.post(api("/setting/sign?signUse=true"), null).status);
		JsonNode sign = alice.get(api("/setting/sign")).data();
		assertTrue(sign.get("signUse").asBoolean() && sign.get("signList").get(0).get("defaultSign").asBoolean());
		String contents = alice.post(api("/message/write"), "{\"writeType\":\"new\"}").data().get("contents").asText();
		assertTrue(contents, contents.contains("Alice Kim, Engineering"));
		// Built with the mapper rather than send, because the pre-filled HTML may contain quotes
		// that must be escaped.
		alice.post(api("/message/send"), JSON.writeValueAsString(JSON.createObjectNode().put("to", "bob@example.com").put("subject", "Signed").put("contents", contents)));
		assertTrue(bobReads("Signed").contains("Alice Kim, Engineering"));
		assertTrue(alice.get(api("/setting/lastrcpt/list")).data().toString().contains("bob@example.com"));
		long seq = sign.get("signList").get(0).get("signSeq").asLong();
		assertEquals("<p>Alice Kim, Engineering</p>", alice.post(api("/setting/sign/content?signSeq=" + seq), null).data().asText());
		// Bob asking for Alice's signature number gets 404, so contents are looked up per owner.
		assertEquals(404, bob.post(api("/setting/sign/content?signSeq=" + seq), null).status);
		// Switched off so later write forms are not pre-filled with this signature.
		alice.post(api("/setting/sign?signUse=false"), null);
	}

	@Test
	public void theMailServerAnswersForAliceWhileHerAutoReplyIsOn() throws Exception {
		alice.post(api("/setting/autoreply"), "{\"autoReplyUse\":true,\"subject\":\"Away this week\",\"contents\":\"Back on Monday\"}");
		assertTrue(alice.get(api("/setting/autoreply")).data().get("autoReplyUse").asBoolean());
		send(bob, "alice@example.com", "Lunch on Friday", "");
		// The auto-reply reaches Bob with the subject and text Alice set.
		assertTrue(bobReads("Away this week").contains("Back on Monday"));
		alice.post(api("/setting/autoreply"), "{\"autoReplyUse\":false}");
		send(bob, "alice@example.com", "Lunch on Monday", "");
		// Still exactly one auto-reply after the second mail, so switching off stopped further
		// replies.
		assertEquals(1, count(bob, "Inbox", "Away this week"));
	}

	@Test
	public void filtersForwardingAndBlockedSendersAreAppliedAtDelivery() throws Exception {
		// Sent before the filter exists, so it stays in the Inbox and is later moved by applying
		// the filter to existing mail.
		send(bob, "alice@example.com", "Old report", "");
		alice.post(api("/setting/filter"), "{\"fromAddress\":\"bob@example.com\",\"subject\":\"report\",\"targetFolder\":\"Reports\"}");
		JsonNode filter = alice.get(api("/setting/filter")).data().get("filterList").get(0);
		send(bob, "alice@example.com", "Weekly report", "");
		assertEquals(1, count(alice, "Reports", "Weekly report"));
		assertEquals(0, count(alice, "Inbox", "Weekly report"));
		alice.post(api("/setting/filter/apply"), "{\"condSeqs\":[" + filter.get("condSeq") + "]}");
		assertEquals(1, count(alice, "Reports", "Old report"));

		alice.post(api("/setting/spam"), "{\"blackList\":[\"spammer@example.org\"]}");
		// Goes straight into GreenMail's SMTP port, bypassing the program; the arguments are to,
		// from, subject, body.
		GreenMailUtil.sendTextEmail("alice@example.com", "spammer@example.org", "Cheap watches", "buy", mail.getSmtp().getServerSetup());
		assertEquals(1, count(alice, "Spam", "Cheap watches"));

		alice.post(api("/setting/forward"), "{\"forwardList\":[\"alice.kim@mail.example.org\"],\"keepCopy\":false}");
		assertFalse(alice.get(api("/setting/forward")).data().get("keepCopy").asBoolean());
		send(bob, "alice@example.com", "Forward me", "");
		assertEquals(0, count(alice, "Inbox", "Forward me"));
		// The forward address has no program user, so its GreenMail inbox is read directly.
		assertEquals(1, mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail("alice.kim@mail.example.org")).getMessageCount());
		// Forwarding, the filter and the blacklist are all reset so later deliveries to Alice land
		// in her Inbox.
		alice.post(api("/setting/forward"), "{\"forwardList\":[]}");
		alice.post(api("/setting/filter/delete?condSeqs=" + filter.get("condSeq")), null);
		alice.post(api("/setting/spam"), "{}");
		// Asked by another user after deletion, the condition answers 404.
		assertEquals(404, bob.get(api("/setting/filter/cond?condSeq=" + filter.get("condSeq"))).status);
	}

	@Test
	public void settingsAreRowsTheNextReadReturns() throws Exception {
		bob.post(api("/setting/basic"), "{\"pageLineCnt\":50,\"readMode\":\"preview\",\"searchAllFolder\":\"on\"}");
		// The autosave interval is set by a separate call but read back as part of the basic
		// settings.
		bob.post(api("/setting/basic/autosave?term=5"), null);
		JsonNode basic = bob.get(api("/setting/basic")).data();
		assertEquals(50, basic.get("pageLineCnt").asInt());
		assertEquals(5, basic.get("autoSaveTerm").asInt());
		bob.post(api("/setting/vcard"), "{\"vcardUse\":true,\"name\":\"Bob Lee\"}");
		assertEquals("Bob Lee", bob.get(api("/setting/vcard")).data().get("name").asText());
		bob.post(api("/setting/folder/aging?folderName=Trash&agingDay=30"), null);
		String folders = bob.get(api("/setting/folder")).data().toString();
		assertTrue(folders, folders.contains("\"agingDay\":30"));
		// The backup reports complete in the start reply itself, so the download right after can
		// succeed; deleting it returns the status to none.
		assertEquals("complete", bob.post(api("/setting/folder/backup/start?folderName=INBOX"), null).data().get("status").asText());
		assertEquals(200, bob.get(api("/setting/folder/backup/download")).status);
		assertEquals("none", bob.post(api("/setting/folder/backup/delete"), null).data().get("status").asText());
	}

	@Test
	public void bobsReceiptImageMarksAlicesMessageRead() throws Exception {
		String messageId = send(alice, "bob@example.com", "Receipt please", ",\"receiveNoti\":true").get("messageId").asText();
		JsonNode item = alice.post(api("/message/mdn/list"), null).data().get("mdnList").get(0);
		assertEquals("Receipt please", item.get("subject").asText());
		// Read stays 0 until the tracking image is fetched.
		assertEquals(0, item.get("read").asInt());
		String image = find(bobReads("Receipt please"), "<img src=\"([^\"]+mdn/receive[^\"]+)\"");
		// A new Http has no session, so opening the image needs no sign-in, and the single fetch
		// flips read to 1.
		Reply gif = new Http().get(image);
		assertEquals(200, gif.status);
		// GIF89a is the header of a GIF file.
		assertTrue(gif.body.startsWith("GIF89a"));
		assertEquals(1, alice.post(api("/message/mdn/list"), null).data().get("mdnList").get(0).get("read").asInt());
		JsonNode read = alice.post(api("/message/mdn/read?messageId=" + q(messageId)), null).data().get("recipientList").get(0);
		assertEquals("bob@example.com", read.get("address").asText());
		assertNotNull(read.get("readAt").asText(null));
		// Recipient entries show address and read time but no token field.
		assertFalse(read.has("token"));

		assertEquals("[\"bob@example.com\"]", alice.post(api("/message/mdn/recall?recallEmails=bob@example.com&messageId=" + q(messageId)), null).data().get("recallList").toString());
		// After recall two messages in Bob's Inbox match the subject.
		assertEquals(2, count(bob, "Inbox", "Receipt please"));
		bob.post(api("/message/mdn/send"), "{\"folderName\":\"INBOX\",\"uid\":" + listed(bob, "Inbox", "Receipt please").get(0).get("uid") + "}");
		assertEquals(1, count(alice, "Inbox", "Read: Receipt please"));
		send(alice, "bob@example.com", "No receipt", "");
		// Mail sent without receiveNoti gets 400 when Bob tries to send a receipt.
		assertEquals(400, bob.post(api("/message/mdn/send"), "{\"folderName\":\"INBOX\",\"uid\":" + listed(bob, "Inbox", "No receipt").get(0).get("uid") + "}").status);
		alice.post(api("/message/mdn/delete?messageIds=" + q(messageId)), null);
		assertEquals(0, alice.post(api("/message/mdn/list"), null).data().get("mdnList").size());
	}

	@Test
	public void aBigAttachmentDownloadsUntilItsCountRunsOutOrItExpires() throws Exception {
		StringBuilder text = new StringBuilder();
		// Appends numbered lines until the text reaches 300,000 characters; all ASCII, so
		// text.length() is also the byte size given as fileSize.
		for (int i = 0; text.length() < 300_000; i++) {
			text.append("line ").append(i).append('\n');
		}
		JsonNode upload = JSON.readTree(alice.upload("POST", api("/file/upload?uploadType=json&attachtype=huge"), "theFile", "model.txt",
				text.toString().getBytes(StandardCharsets.UTF_8)).body);
		String uid = upload.get("uid").asText();
		assertTrue(alice.post(api("/bigattach/list"), null).data().toString().contains("\"messageUid\":\"" + uid + "\""));
		send(alice, "bob@example.com", "Big model", ",\"bigAttachList\":[{\"messageUid\":\"" + uid + "\",\"fileName\":\"model.txt\",\"fileSize\":" + text.length() + "}]");
		String link = find(bobReads("Big model"), "href=\"([^\"]+bigattach/download[^\"]+)\"");
		Http anyone = new Http();
		// Any client without a session may use the link: the first fetch returns the whole file.
		assertEquals(text.toString(), anyone.get(link).body);
		assertEquals(200, anyone.get(link).status);
		// The third request gets the used-up page; status alone would not show that, since the
		// second check only looks at 200.
		assertTrue(anyone.get(link).body.contains("downloaded as often as it may be"));
		// Zeroing the count and setting a past expiry date makes the period message win over the
		// count message on the next request.
		GoServer.execute("UPDATE go_mail_big_attaches SET downloadCount = 0, expireTime = '20000101' WHERE messageUid = '" + uid + "'");
		assertTrue(anyone.get(link).body.contains("download period of the file is over"));
		alice.post(api("/bigattach/delete?messageUids=" + uid), null);
		assertTrue(anyone.get(link).body.contains("The file is not there"));
		// A made-up param gets the generic failure page.
		assertTrue(anyone.get(GoServer.userUrl("/app/mail/bigattach/download?param=made-up")).body.contains("could not be downloaded"));
	}

	@Test
	public void aProtectedMailOpensWithItsPasswordOnly() throws Exception {
		send(alice, "bob@example.com", "Salary table", ",\"securePassword\":\"open-sesame\"");
		String notice = bobReads("Salary table");
		// Bob's copy is only a notice, without the mail's text.
		assertFalse(notice.contains("About Salary table"));
		String link = find(notice, "action=\"([^\"]+secure/message/read[^\"]+)\"");
		// The password goes in as an extra query parameter on the form's action link.
		Reply opened = new Http().get(link + "&password=open-sesame");
		assertTrue(opened.body, opened.body.contains("About Salary table"));
		assertTrue(new Http().get(link + "&password=guess").body.contains("The password is not right"));
		// A made-up authKey must not get 200 on the attachment route.
		assertTrue(new Http().get(GoServer.userUrl("/app/mail/secure/attach/download?authKey=forged&mailUserSeq=2&folderName=Sent&uid=1")).status != 200);
	}

	@Test
	public void mailIsFetchedFromAnExternalPop3Account() throws Exception {
		// GreenMail creates a user for an unknown recipient with the address as both login and
		// password, which is why pop3Id and pop3Pw are the same below.
		GreenMailUtil.sendTextEmail("carol@external.test", "dave@external.test", "From outside", "hello", mail.getSmtp().getServerSetup());
		String account = "{\"pop3Host\":\"localhost\",\"pop3Port\":" + mail.getPop3().getPort()
				+ ",\"pop3Id\":\"carol@external.test\",\"pop3Pw\":\"carol@external.test\",\"leaveOnServer\":true,\"email\":\"carol@external.test\"}";
		assertEquals(200, alice.post(api("/setting/extmail"), account).status);
		// The saved external address also becomes one Alice can send from.
		assertTrue(alice.get(api("/setting/sender/list")).data().toString().contains("carol@external.test"));
		alice.post(api("/pop3/download"), null);
		assertEquals(1, count(alice, "Inbox", "From outside"));
		JsonNode fetched = alice.get(api("/pop3/download")).data().get(0);
		assertEquals("success", fetched.get("status").asText());
		assertEquals(1, fetched.get("downloadCount").asInt());
		// With leaveOnServer on, a second download skips the mail already fetched, so the count
		// stays 1.
		alice.post(api("/pop3/download"), null);
		assertEquals(1, count(alice, "Inbox", "From outside"));
		// Reset clears what was fetched, so the ordered download brings the same mail in again and
		// the count becomes 2.
		alice.post(api("/pop3/reset?pop3Host=localhost&pop3Id=carol@external.test"), null);
		alice.post(api("/pop3/download/order?pop3Host=localhost&pop3Id=carol@external.test"), null);
		assertEquals(2, count(alice, "Inbox", "From outside"));
		// Port 1 is swapped in for the POP3 port; the account is refused with a 4xx or 5xx status.
		assertTrue(alice.post(api("/setting/extmail"), account.replace(String.valueOf(mail.getPop3().getPort()), "1")).status >= 400);
		alice.post(api("/setting/extmail/delete/all"), null);
		assertEquals(0, alice.get(api("/setting/extmails")).data().get("extMailList").size());
	}

	@Test
	public void theAdminsBannerShowsOnTheMailPage() throws Exception {
		Http admin = Http.signIn("admin", "admin-pass-1", true);
		// The banner only shows once the separate config switch is on.
		long id = admin.post(GoServer.adminUrl("/ad/api/mail/banner"), "{\"name\":\"Safety\",\"content\":\"<b>Safety week</b>\"}").data().get("id").asLong();
		admin.post(GoServer.adminUrl("/ad/api/mail/bannerconfig"), "{\"useBanner\":true}");
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/mail/bannerconfig")).data().get("useBanner").asBoolean());
		assertTrue(alice.get(GoServer.userUrl("/app/mail/home")).body.contains("<b>Safety week</b>"));
		admin.send("PUT", GoServer.adminUrl("/ad/api/mail/banner/" + id), "{\"id\":" + id + ",\"name\":\"Safety\",\"content\":\"<b>Fire drill</b>\"}");
		assertEquals("<b>Fire drill</b>", admin.get(GoServer.adminUrl("/ad/api/mail/banner/" + id)).data().get("content").asText());
		admin.send("DELETE", GoServer.adminUrl("/ad/api/mail/banner/" + id), null);
		// After deletion the page has no banner markup at all.
		assertFalse(alice.get(GoServer.userUrl("/app/mail/home")).body.contains("mail-banner"));
	}

	@Test
	public void thePublicApiSendsListsReadsAndCounts() throws Exception {
		// The public API takes the user from the sender or email parameter instead of a session.
		Http anyone = new Http();
		String pub = GoServer.userUrl("/mail/public");
		JsonNode sent = JSON.readTree(anyone.get(pub + "/mail/send?sender=alice@example.com&to=bob@example.com&subject=Public+hello&contents=hi+there").body);
		assertFalse(sent.get("sendError").asBoolean());
		JsonNode listed = JSON.readTree(anyone.get(pub + "/mail/list?sender=bob@example.com&fn=Inbox&cnt=100").body).get("messageList");
		assertTrue(listed.toString().contains("Public hello"));
		// Mail sent through the public API is saved to the sender's Sent folder.
		assertEquals(1, count(alice, "Sent", "Public hello"));
		String uid = listed(bob, "Inbox", "Public hello").get(0).get("uid").asText();
		assertTrue(JSON.readTree(anyone.get(pub + "/mail/read?sender=bob@example.com&uid=" + uid).body).get("contents").asText().contains("hi there"));
		assertTrue(JSON.readTree(anyone.get(pub + "/mail/count?sender=bob@example.com&fn=Inbox").body).get("total").asInt() > 0);
		// The .do routes answer in XML rather than JSON.
		assertTrue(anyone.get(pub + "/list.do?sender=bob@example.com").body.contains("<subject>Public hello</subject>"));
		assertTrue(anyone.get(pub + "/count.do?email=bob@example.com&folderBounds=my").body.startsWith("<?xml"));
		// An address with no user gets 404.
		assertEquals(404, anyone.get(pub + "/mail/list?sender=nobody@example.com").status);
	}

	@Test
	public void openApiV2ReadsAndSendsForTheTokensUser() throws Exception {
		String[] client = OAuthClients.register("Mail App", "mail");
		String token = OAuthClients.userToken(client, "alice", "alice-pass-1");
		String v1 = GoServer.userUrl("/openapi2/v1");
		assertTrue(OAuthClients.call("GET", v1 + "/mail/folder/all", token, null).body.contains("\"fullName\":\"INBOX\""));
		OAuthClients.Answer sent = OAuthClients.call("POST", v1 + "/mail/message/send?to=bob@example.com&subject=" + q("Api hello") + "&contents=x", token, null);
		// The reply body is the failure message, so an unexpected reply is shown in full.
		assertEquals(sent.body, "false", OAuthClients.field(sent.body, "sendError"));
		String bobToken = OAuthClients.userToken(client, "bob", "bob-pass-1");
		String list = OAuthClients.call("GET", v1 + "/mail/message/list?folder=Inbox&keyWord=" + q("Api hello"), bobToken, null).body;
		assertTrue(list, list.contains("Api hello"));
		assertTrue(OAuthClients.call("GET", v1 + "/mail/message/read?folderName=INBOX&uid=" + OAuthClients.field(list, "uid"), bobToken, null).body.contains("Api hello"));
		assertTrue(OAuthClients.call("GET", v1 + "/mail/message/mdn/list", token, null).body.contains("mdnList"));
		// A tampered token is refused with 401 on a route the same token's unaltered form could
		// read.
		assertEquals(401, OAuthClients.call("GET", v1 + "/mail/folder/all", OAuthClients.tamper(token), null).status);
	}
}
