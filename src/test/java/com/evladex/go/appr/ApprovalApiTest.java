/*
 * Integration tests that start the shared server once and sign in alice, bob and admin on the user
 * side and admin on the admin side. Before any test runs, bob is given an approval password.
 * Helpers build user and admin URLs, draft a document as alice and send approval actions. Each
 * test then walks a fresh document through its states and checks statuses, status codes and reply
 * fields. Mail settings are written into go_system_configs for one test and removed in its finally
 * block.
 */
package com.evladex.go.appr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * Approval documents through the API: forms and numbering on the admin side, a document's life
 * from its form to completion, return and reapply, acts out of turn and at once, comments, the
 * receiving department's reception, downloads and mail, and the users' lines, favourites,
 * deputies and settings. Bob acts with his approval password; the fixture's Expense report goes
 * to Bob, then the admin, and to Engineering.
 */
public class ApprovalApiTest {

	/**
	 * Builds the mail message object sent in the mail test.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final long EXPENSE_FORM = 11001;
	/**
	 * Sent as both oldPasswd and apprPasswd at start-up, then as apprPasswd in every act() by bob.
	 */
	private static final String BOB_SIGN = "bob-sign";

	private static Http alice;
	private static Http bob;
	private static Http admin;
	private static Http adminSide;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", false);
		adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Sets bob's approval password before any test, so his actions can pass BOB_SIGN; both
		// fields carry the same value.
		bob.send("PUT", api("/approval/usersetting/password"), "{\"oldPasswd\":\"" + BOB_SIGN + "\",\"apprPasswd\":\"" + BOB_SIGN + "\"}").data();
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/**
	 * doc(7, "/draft") gives api("/approval/document/7/draft"), and an empty path addresses the
	 * document itself.
	 */
	private static String doc(long id, String path) {
		return api("/approval/document/" + id + path);
	}

	/** A document of the form, drafted by alice with the title. */
	private static long draft(long formId, String title) throws IOException {
		// Drafts with the title only. The returned id is what act(), status() and doc() take.
		long id = alice.get(api("/approval/document/new?formId=" + formId)).data().get("document").get("id").asLong();
		alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"" + title + "\"}}").data();
		return id;
	}

	/**
	 * Sends the action with the comment ok. A null password is written as the JSON literal null,
	 * otherwise it is quoted, e.g. "wrong" becomes "apprPasswd":"wrong". The raw Reply is
	 * returned, so callers check status or call data().
	 */
	private static Reply act(Http who, long id, String action, String password) throws IOException {
		return who.send("PUT", doc(id, "/approval"), "{\"action\":\"" + action + "\",\"comment\":\"ok\",\"apprPasswd\":" + (password == null ? null
				: "\"" + password + "\"") + "}");
	}

	private static String status(Http who, long id) throws IOException {
		return who.get(doc(id, "/apprflow")).data().get("status").asText();
	}

	@Test
	public void formAndNumberingOnTheAdminSideThenADocumentDraftedApprovedAndComplete() throws Exception {
		// The form's line is one group with user 3 of department 501, then user 1, so
		// made.activities[0] is Bob Lee.
		long folder = adminSide.post(ad("/approval/formfolder"), "{\"name\":\"Travel\"}").data().get("id").asLong();
		long form = adminSide.post(ad("/approval/apprform"), "{\"folderId\":" + folder + ",\"name\":\"Trip\",\"content\":\"<p>Where</p>\","
				+ "\"activityGroups\":[{\"activities\":[{\"userId\":3,\"deptId\":501},{\"userId\":1}]}]}").data().get("id").asLong();
		// With a three-digit sequence the completed docNum must match ENG-dddd-ddd, checked after
		// the admin's approval.
		adminSide.post(ad("/approval/admin/config/docnum"), "{\"docNumFormat\":\"{DEPT}-{YEAR}-{SEQ}\",\"docNumSeqLength\":3}").data();
		// A name of one space is answered 400.
		assertEquals(400, adminSide.post(ad("/approval/apprform"), "{\"folderId\":" + folder + ",\"name\":\" \"}").status);
		assertTrue(alice.get(api("/approval/apprform/tree")).body.contains("\"name\":\"Trip\""));

		JsonNode made = alice.get(api("/approval/document/new?formId=" + form)).data();
		long id = made.get("document").get("id").asLong();
		assertEquals("Bob Lee", made.get("activities").get(0).get("userName").asText());
		String body = "{\"document\":{\"id\":" + id + ",\"title\":\"Trip to Busan\",\"docBodyContent\":\"<p>Busan</p>\"}}";
		// tempsave leaves the status at TEMPSAVE. docbody replaces the body that approvalinfo
		// returns later, and draft with only the id moves the document to INPROGRESS.
		assertEquals("TEMPSAVE", alice.send("PUT", doc(id, "/tempsave"), body).data().get("document").get("status").asText());
		alice.send("PUT", doc(id, "/docbody"), "{\"document\":{\"docBodyContent\":\"<p>Busan, two days</p>\"}}").data();
		assertEquals("INPROGRESS", alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + "}}").data()
				.get("document").get("status").asText());

		// bob has it to do, and approves with his approval password only
		assertTrue(bob.get(api("/approval/side")).data().get("todoCount").asInt() >= 1);
		assertEquals("WAIT", bob.get(doc(id, "")).data().get("myActivity").get("status").asText());
		// A wrong approval password comes back with password.not.match, and bob's next approval
		// still goes through.
		assertTrue(act(bob, id, "APPROVE", "wrong").body.contains("password.not.match"));
		act(bob, id, "APPROVE", BOB_SIGN).data();
		// The admin acts with a null password, and his approval completes the document.
		JsonNode done = act(admin, id, "APPROVE", null).data().get("document");
		assertEquals("COMPLETE", done.get("status").asText());
		assertTrue(done.get("docNum").asText(), done.get("docNum").asText().matches("ENG-\\d{4}-\\d{3}"));

		JsonNode info = alice.get(doc(id, "/approvalinfo")).data();
		assertEquals("<p>Busan, two days</p>", info.get("document").get("docBodyContent").asText());
		assertTrue(info.get("actionLogs").toString().contains("\"action\":\"APPROVAL\""));
		// One version, and bob first in the reader history.
		assertEquals(1, alice.get(doc(id, "/docVersion")).data().size());
		assertEquals("Bob Lee", alice.get(doc(id, "/readerhistory")).data().get(0).get("actor").get("name").asText());
	}

	@Test
	public void returnedDocumentIsReappliedAndActsOutOfTurnAreRefused() throws Exception {
		long id = draft(EXPENSE_FORM, "Taxi");
		// The admin, next on the line, and alice, the drafter, both get 400 while bob's turn is
		// open.
		assertEquals(400, act(admin, id, "APPROVE", null).status);
		assertEquals(400, act(alice, id, "APPROVE", null).status);
		// HOLD keeps bob's activity at HOLD. RETURN then puts the whole document at RETURN, after
		// which bob's approval gets 400.
		act(bob, id, "HOLD", BOB_SIGN).data();
		assertEquals("HOLD", bob.get(doc(id, "/apprflow")).data().get("activities").get(0).get("status").asText());
		act(bob, id, "RETURN", BOB_SIGN).data();
		assertEquals("RETURN", status(alice, id));
		assertEquals(400, act(bob, id, "APPROVE", BOB_SIGN).status);

		// reapply brings the document back to TEMPSAVE, and drafting it again resets bob's
		// activity to WAIT.
		assertEquals("TEMPSAVE", alice.get(doc(id, "/reapply")).data().get("document").get("status").asText());
		alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + "}}").data();
		assertEquals("WAIT", bob.get(doc(id, "/apprflow")).data().get("activities").get(0).get("status").asText());
		// only the drafter takes it back, then deletes it
		assertEquals(403, bob.send("PUT", doc(id, "/forcereturn"), "{}").status);
		alice.send("PUT", doc(id, "/forcereturn"), "{\"comment\":\"wrong amount\"}").data();
		// After the delete, the document answers 404.
		alice.send("PUT", doc(id, "/delete"), null).data();
		assertEquals(404, alice.get(doc(id, "")).status);
	}

	@Test
	public void twoApprovalsAtOnceGiveOneRefusal() throws Exception {
		// Each round fires two of bob's approvals at once, and exactly one must succeed. The loop
		// ends at the first round whose refusal says "still being handled", and the assertion
		// below fails if none of the five rounds did.
		boolean refused = false;
		for (int round = 0; round < 5 && !refused; round++) {
			long id = draft(EXPENSE_FORM, "Lunch " + round);
			List<Reply> replies = Http.atOnce(2, () -> act(bob, id, "APPROVE", BOB_SIGN));
			assertEquals(1, replies.stream().filter(reply -> reply.status == 200).count());
			refused = replies.stream().anyMatch(reply -> reply.status == 400 && reply.body.contains("still being handled"));
		}
		assertTrue("no duplicate approval was refused", refused);
	}

	@Test
	public void commentsAndReplies() throws Exception {
		long id = draft(EXPENSE_FORM, "Hotel");
		// first is bob's comment. alice's reply lands at index 1 with thread set to first.
		long first = bob.post(doc(id, "/comment"), "{\"content\":\"Receipt?\"}").data().get("id").asLong();
		alice.post(doc(id, "/comment"), "{\"content\":\"Later\"}").data();
		alice.post(doc(id, "/comment/" + first + "/reply"), "{\"content\":\"Attached\"}").data();
		JsonNode comments = bob.get(doc(id, "/comment")).data();
		assertEquals("Attached", comments.get(1).get("content").asText());
		assertEquals(first, comments.get(1).get("thread").asLong());
		// alice's delete of bob's comment gets 400. After bob deletes it, the three entries become
		// one.
		assertEquals(400, alice.send("DELETE", doc(id, "/comment/" + first), null).status);
		bob.send("DELETE", doc(id, "/comment/" + first), null).data();
		assertEquals(1, bob.get(doc(id, "/comment")).data().size());
		// dan is not on the line and reads nothing of it
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).get(doc(id, "/comment")).status);
	}

	@Test
	public void receivingDepartmentReceivesAndChangesTheReceiver() throws Exception {
		long id = draft(EXPENSE_FORM, "Printer");
		// Reception before completion gets 400. After completion, the admin gets 403 and bob
		// receives the document.
		assertEquals(400, bob.send("PUT", doc(id, "/reception"), null).status);
		act(bob, id, "APPROVE", BOB_SIGN).data();
		act(admin, id, "APPROVE", null).data();
		assertEquals(403, admin.send("PUT", doc(id, "/reception"), null).status);
		bob.send("PUT", doc(id, "/reception"), null).data();
		// Changing the receiver to user 1 gets 400. User 2 succeeds and shows as Alice Kim.
		assertEquals(400, bob.send("PUT", doc(id, "/receiver"), "{\"userId\":1}").status);
		bob.send("PUT", doc(id, "/receiver"), "{\"userId\":2}").data();
		JsonNode reception = alice.get(doc(id, "/reception")).data().get(0);
		assertEquals("Alice Kim", reception.get("receiverName").asText());
		assertEquals("RECEIVED", reception.get("receptionStatus").asText());
	}

	@Test
	public void attachmentsReferencesReadersDownloadsAndABoardPost() throws Exception {
		long ref = draft(EXPENSE_FORM, "Old ticket");
		long id = alice.get(api("/approval/document/new?formId=" + EXPENSE_FORM)).data().get("document").get("id").asLong();
		// The file is written beforehand under the go.attach.dir system property, inside temp, at
		// the path the draft's attaches entry names relative to temp.
		Path temp = Paths.get(System.getProperty("go.attach.dir"), "temp", "20260101", "appr" + id);
		Files.createDirectories(temp.getParent());
		Files.write(temp, "Fare 30".getBytes(StandardCharsets.UTF_8));
		// The reference is set before drafting, and the draft adds reader 200 and the attachment.
		alice.send("PUT", doc(id, "/reference"), "{\"ids\":[" + ref + "]}").data();
		alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"Train ticket\"},\"readers\":[{\"userId\":200}],"
				+ "\"attaches\":[{\"path\":\"/20260101/appr" + id + "\",\"name\":\"fare.txt\"}]}").data();
		assertEquals("Old ticket", bob.get(doc(id, "/reference")).data().get(0).get("title").asText());
		assertEquals("Old ticket", bob.get(doc(id, "/reference/" + ref)).data().get("document").get("title").asText());
		long attachId = bob.get(doc(id, "/attach")).data().get(0).get("id").asLong();
		assertEquals("Fare 30", bob.get(doc(id, "/download/" + attachId)).body);

		// a reader reads the document once it is complete
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		// The reader gets 403 until both approvals complete the document, then reads it with
		// status READ.
		assertEquals(403, dan.get(doc(id, "")).status);
		act(bob, id, "APPROVE", BOB_SIGN).data();
		act(admin, id, "APPROVE", null).data();
		assertEquals("READ", dan.get(doc(id, "")).data().get("readers").get(0).get("status").asText());

		Reply page = alice.get(doc(id, "/download"));
		assertTrue(page.body, page.status == 200 && page.body.contains("<h1>Train ticket</h1>"));
		Reply zip = alice.get(doc(id, "/download/addition?convertInputBox=true"));
		// The zip is checked as text: it starts with PK, the zip signature, and names both
		// fare.txt and reference/<ref>.
		assertTrue(zip.status == 200 && zip.body.startsWith("PK") && zip.body.contains("fare.txt") && zip.body.contains("reference/" + ref));
		// posted to Engineering's board with its attachment
		alice.post(doc(id, "/sendpost"), "{\"boardId\":4000}").data();
		// The expected text pairs the post title with an attachment count of 1.
		assertEquals("Train ticket 1", PartnerSupport.query("SELECT p.title, COUNT(a.id) FROM go_board_posts p JOIN go_attach_files a ON a.ownerId = p.id"
				+ " AND a.ownerType = 'BOARD_POST' WHERE p.boardId = 4000 AND p.title = 'Train ticket' GROUP BY p.title"));
	}

	@Test
	public void theMailWindowsDocumentGoesOutByMail() throws Exception {
		// The stub's SMTP and IMAP ports are read back below and stored as settings.
		GreenMail mail = MailServerStub.start(0, 0);
		try {
			// These settings point mail at the stub. finally deletes the three rows and stops the
			// stub even when an assertion fails.
			setting("mail_host", "localhost");
			setting("smtp_port", String.valueOf(mail.getSmtp().getPort()));
			setting("imap_port", String.valueOf(mail.getImap().getPort()));
			// The sendmail window of a fresh draft gives the subject, content and attaches that
			// are copied into the message.
			JsonNode window = alice.get(doc(draft(EXPENSE_FORM, "Bus fare"), "/sendmail")).data();
			ObjectNode message = JSON.createObjectNode().put("to", "bob@example.com").put("subject", window.get("subject").asText())
					.put("contents", window.get("content").asText());
			message.set("attachList", window.get("attaches"));
			alice.post(api("/mail/message/send"), message.toString()).data();
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			assertEquals("Bus fare", mail.getReceivedMessages()[0].getSubject());
			// The document goes out as an attachment named after its title with .html.
			assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("Bus fare.html"));
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port', 'imap_port')");
			mail.stop();
		}
	}

	private static void setting(String name, String value) throws Exception {
		// MERGE with KEY (name) inserts the setting, or replaces the value of the row already
		// holding that name.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	@Test
	public void savedLinesFavouritesAndADeputyWhoActs() throws Exception {
		// Posting the same line twice gets 400. The PUT adds useParallelAgreement by dropping the
		// opening brace with substring(1).
		String line = "{\"title\":\"Usual\",\"activityGroups\":[{\"activities\":[{\"userId\":3},{\"userId\":1}]}]}";
		long lineId = alice.post(api("/approval/usersetting/apprline"), line).data().get("id").asLong();
		assertEquals(400, alice.post(api("/approval/usersetting/apprline"), line).status);
		assertTrue(alice.send("PUT", api("/approval/usersetting/apprline/" + lineId), "{\"useParallelAgreement\":true," + line.substring(1)).data()
				.get("useParallelAgreement").asBoolean());
		// The second activity of the first group keeps userId 1 after the update.
		assertEquals(1, alice.get(api("/approval/usersetting/apprline/" + lineId)).data().get("activityGroups").get(0).get("activities").get(1)
				.get("userId").asInt());
		alice.post(api("/approval/favorite"), "{\"formId\":" + EXPENSE_FORM + ",\"deptId\":501}").data();
		assertEquals("Expense report", alice.get(api("/approval/favorite")).data().get(0).get("formName").asText());

		// while alice is his deputy, she approves in bob's turn
		long id = draft(EXPENSE_FORM, "Parking");
		// With user 2 as deputy, alice approves in bob's turn, and the activity records actorId 2.
		long deputy = bob.post(api("/approval/usersetting/deputy"), "{\"deputyUserId\":2,\"title\":\"Away\"}").data().get("id").asLong();
		act(alice, id, "APPROVE", null).data();
		assertEquals("Away", bob.get(api("/approval/usersetting/deputy/" + deputy)).data().get("title").asText());
		// The admin gets 404 for bob's deputy. After bob deletes the deputy, the recorded actorId
		// stays 2.
		assertEquals(404, admin.get(api("/approval/usersetting/deputy/" + deputy)).status);
		bob.send("DELETE", api("/approval/usersetting/deputy"), "{\"ids\":[" + deputy + "]}").data();
		assertEquals(2, alice.get(doc(id, "/apprflow")).data().get("activities").get(0).get("actorId").asInt());
	}

	@Test
	public void companySettingsRuleTheUsers() throws Exception {
		long first = draft(EXPENSE_FORM, "Desk");
		long second = draft(EXPENSE_FORM, "Chair");
		String bulk = "{\"docIds\":[" + first + "," + second + "],\"apprPasswd\":\"" + BOB_SIGN + "\"}";
		// bulkcomplete gets 403 until the admin config enables bulkComplete. Then it returns two
		// entries, and the admin's activity on second waits.
		assertEquals(403, bob.send("PUT", api("/approval/document/bulkcomplete"), bulk).status);
		adminSide.send("PUT", ad("/approval/admin/config"), "{\"maxActivityCount\":20,\"bulkComplete\":true,\"bulkReceive\":true}").data();
		assertEquals(2, bob.send("PUT", api("/approval/document/bulkcomplete"), bulk).data().size());
		assertEquals("WAIT", admin.get(doc(second, "")).data().get("myActivity").get("status").asText());

		adminSide.post(ad("/approval/securitylevel"), "{\"securityLevels\":[{\"name\":\"Secret\",\"seq\":1}]}").data();
		assertEquals("Secret", alice.get(api("/approval/securitylevel")).data().get(0).get("name").asText());
		// a line rule for the form gives its documents the rule's line
		long rule = adminSide.post(ad("/approval/apprlinerule"), "{\"name\":\"Small\",\"formIds\":[" + EXPENSE_FORM
				+ "],\"activityGroups\":[{\"activities\":[{\"userId\":1}]}]}").data().get("id").asLong();
		JsonNode made = alice.get(api("/approval/document/new?formId=" + EXPENSE_FORM)).data();
		// made is read while the rule exists. The rule is deleted before the assertions, so later
		// Expense drafts get the fixture's line again.
		adminSide.send("DELETE", ad("/approval/apprlinerule"), "{\"ids\":[" + rule + "]}").data();
		// The rule's single activity, user 1, replaces the form's line and shows as Site Admin.
		assertEquals(1, made.get("activities").size());
		assertEquals("Site Admin", made.get("activities").get(0).get("userName").asText());
	}
}
