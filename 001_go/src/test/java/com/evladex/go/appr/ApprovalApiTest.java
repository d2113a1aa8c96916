package com.evladex.go.appr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final long EXPENSE_FORM = 11001;
	private static final String BOB_SIGN = "bob-sign";

	private static Http alice;
	private static Http bob;
	private static Http admin;
	private static Http adminSide;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = signIn("alice", "alice-pass-1");
		bob = signIn("bob", "bob-pass-1");
		admin = signIn("admin", "admin-pass-1");
		adminSide = new Http();
		assertEquals(200, adminSide.post(GoServer.adminUrl("/ad/api/login"), login("admin", "admin-pass-1")).status);
		data(bob.send("PUT", api("/approval/usersetting/password"), "{\"apprPasswd\":\"" + BOB_SIGN + "\"}"));
	}

	private static Http signIn(String user, String password) throws IOException {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), login(user, password)).status);
		return http;
	}

	private static String login(String user, String password) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}";
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	private static String doc(long id, String path) {
		return api("/approval/document/" + id + path);
	}

	private static JsonNode data(Reply reply) throws IOException {
		assertEquals(reply.body, 200, reply.status);
		return JSON.readTree(reply.body).get("data");
	}

	/** A document of the form, drafted by alice with the title. */
	private static long draft(long formId, String title) throws IOException {
		long id = data(alice.get(api("/approval/document/new?formId=" + formId))).get("document").get("id").asLong();
		data(alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"" + title + "\"}}"));
		return id;
	}

	private static Reply act(Http who, long id, String action, String password) throws IOException {
		return who.send("PUT", doc(id, "/approval"), "{\"action\":\"" + action + "\",\"comment\":\"ok\",\"apprPasswd\":" + (password == null ? null
				: "\"" + password + "\"") + "}");
	}

	private static String status(Http who, long id) throws IOException {
		return data(who.get(doc(id, "/apprflow"))).get("status").asText();
	}

	@Test
	public void formAndNumberingOnTheAdminSideThenADocumentDraftedApprovedAndComplete() throws Exception {
		long folder = data(adminSide.post(ad("/approval/formfolder"), "{\"name\":\"Travel\"}")).get("id").asLong();
		long form = data(adminSide.post(ad("/approval/apprform"), "{\"folderId\":" + folder + ",\"name\":\"Trip\",\"content\":\"<p>Where</p>\","
				+ "\"activityGroups\":[{\"activities\":[{\"userId\":3,\"deptId\":501},{\"userId\":1}]}]}")).get("id").asLong();
		data(adminSide.post(ad("/approval/admin/config/docnum"), "{\"docNumFormat\":\"{DEPT}-{YEAR}-{SEQ}\",\"docNumSeqLength\":3}"));
		assertEquals(400, adminSide.post(ad("/approval/apprform"), "{\"folderId\":" + folder + ",\"name\":\" \"}").status);
		assertTrue(alice.get(api("/approval/apprform/tree")).body.contains("\"name\":\"Trip\""));

		JsonNode made = data(alice.get(api("/approval/document/new?formId=" + form)));
		long id = made.get("document").get("id").asLong();
		assertEquals("Bob Lee", made.get("activities").get(0).get("userName").asText());
		String body = "{\"document\":{\"id\":" + id + ",\"title\":\"Trip to Busan\",\"docBodyContent\":\"<p>Busan</p>\"}}";
		assertEquals("TEMPSAVE", data(alice.send("PUT", doc(id, "/tempsave"), body)).get("document").get("status").asText());
		data(alice.send("PUT", doc(id, "/docbody"), "{\"document\":{\"docBodyContent\":\"<p>Busan, two days</p>\"}}"));
		assertEquals("INPROGRESS", data(alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + "}}"))
				.get("document").get("status").asText());

		// bob has it to do, and approves with his approval password only
		assertTrue(data(bob.get(api("/approval/side"))).get("todoCount").asInt() >= 1);
		assertEquals("WAIT", data(bob.get(doc(id, ""))).get("myActivity").get("status").asText());
		assertTrue(act(bob, id, "APPROVE", "wrong").body.contains("password.not.match"));
		data(act(bob, id, "APPROVE", BOB_SIGN));
		JsonNode done = data(act(admin, id, "APPROVE", null)).get("document");
		assertEquals("COMPLETE", done.get("status").asText());
		assertTrue(done.get("docNum").asText(), done.get("docNum").asText().matches("ENG-\\d{4}-\\d{3}"));

		JsonNode info = data(alice.get(doc(id, "/approvalinfo")));
		assertEquals("<p>Busan, two days</p>", info.get("document").get("docBodyContent").asText());
		assertTrue(info.get("actionLogs").toString().contains("\"action\":\"APPROVAL\""));
		assertEquals(1, data(alice.get(doc(id, "/docVersion"))).size());
		assertEquals("Bob Lee", data(alice.get(doc(id, "/readerhistory"))).get(0).get("actor").get("name").asText());
	}

	@Test
	public void returnedDocumentIsReappliedAndActsOutOfTurnAreRefused() throws Exception {
		long id = draft(EXPENSE_FORM, "Taxi");
		assertEquals(400, act(admin, id, "APPROVE", null).status);
		assertEquals(400, act(alice, id, "APPROVE", null).status);
		data(act(bob, id, "HOLD", BOB_SIGN));
		assertEquals("HOLD", data(bob.get(doc(id, "/apprflow"))).get("activities").get(0).get("status").asText());
		data(act(bob, id, "RETURN", BOB_SIGN));
		assertEquals("RETURN", status(alice, id));
		assertEquals(400, act(bob, id, "APPROVE", BOB_SIGN).status);

		assertEquals("TEMPSAVE", data(alice.get(doc(id, "/reapply"))).get("document").get("status").asText());
		data(alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + "}}"));
		assertEquals("WAIT", data(bob.get(doc(id, "/apprflow"))).get("activities").get(0).get("status").asText());
		// only the drafter takes it back, then deletes it
		assertEquals(403, bob.send("PUT", doc(id, "/forcereturn"), "{}").status);
		data(alice.send("PUT", doc(id, "/forcereturn"), "{\"comment\":\"wrong amount\"}"));
		data(alice.send("PUT", doc(id, "/delete"), null));
		assertEquals(404, alice.get(doc(id, "")).status);
	}

	@Test
	public void twoApprovalsAtOnceGiveOneRefusal() throws Exception {
		boolean refused = false;
		for (int round = 0; round < 5 && !refused; round++) {
			long id = draft(EXPENSE_FORM, "Lunch " + round);
			List<Reply> replies = atOnce(2, () -> act(bob, id, "APPROVE", BOB_SIGN));
			assertEquals(1, replies.stream().filter(reply -> reply.status == 200).count());
			refused = replies.stream().anyMatch(reply -> reply.status == 400 && reply.body.contains("still being handled"));
		}
		assertTrue("no duplicate approval was refused", refused);
	}

	private static List<Reply> atOnce(int count, Callable<Reply> request) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(count);
		List<Future<Reply>> futures = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			futures.add(pool.submit(request));
		}
		List<Reply> replies = new ArrayList<>();
		for (Future<Reply> future : futures) {
			replies.add(future.get());
		}
		pool.shutdown();
		return replies;
	}

	@Test
	public void commentsAndReplies() throws Exception {
		long id = draft(EXPENSE_FORM, "Hotel");
		long first = data(bob.post(doc(id, "/comment"), "{\"content\":\"Receipt?\"}")).get("id").asLong();
		data(alice.post(doc(id, "/comment"), "{\"content\":\"Later\"}"));
		data(alice.post(doc(id, "/comment/" + first + "/reply"), "{\"content\":\"Attached\"}"));
		JsonNode comments = data(bob.get(doc(id, "/comment")));
		assertEquals("Attached", comments.get(1).get("content").asText());
		assertEquals(first, comments.get(1).get("thread").asLong());
		assertEquals(400, alice.send("DELETE", doc(id, "/comment/" + first), null).status);
		data(bob.send("DELETE", doc(id, "/comment/" + first), null));
		assertEquals(1, data(bob.get(doc(id, "/comment"))).size());
		// dan is not on the line and reads nothing of it
		assertEquals(403, signIn("dan", "dan-pass-1").get(doc(id, "/comment")).status);
	}

	@Test
	public void receivingDepartmentReceivesAndChangesTheReceiver() throws Exception {
		long id = draft(EXPENSE_FORM, "Printer");
		assertEquals(400, bob.send("PUT", doc(id, "/reception"), null).status);
		data(act(bob, id, "APPROVE", BOB_SIGN));
		data(act(admin, id, "APPROVE", null));
		assertEquals(403, admin.send("PUT", doc(id, "/reception"), null).status);
		data(bob.send("PUT", doc(id, "/reception"), null));
		assertEquals(400, bob.send("PUT", doc(id, "/receiver"), "{\"userId\":1}").status);
		data(bob.send("PUT", doc(id, "/receiver"), "{\"userId\":2}"));
		JsonNode reception = data(alice.get(doc(id, "/reception"))).get(0);
		assertEquals("Alice Kim", reception.get("receiverName").asText());
		assertEquals("RECEIVED", reception.get("receptionStatus").asText());
	}

	@Test
	public void attachmentsReferencesReadersDownloadsAndABoardPost() throws Exception {
		long ref = draft(EXPENSE_FORM, "Old ticket");
		long id = data(alice.get(api("/approval/document/new?formId=" + EXPENSE_FORM))).get("document").get("id").asLong();
		Path temp = Paths.get(System.getProperty("go.attach.dir"), "temp", "20260101", "appr" + id);
		Files.createDirectories(temp.getParent());
		Files.write(temp, "Fare 30".getBytes(StandardCharsets.UTF_8));
		data(alice.send("PUT", doc(id, "/reference"), "{\"ids\":[" + ref + "]}"));
		data(alice.send("PUT", doc(id, "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"Train ticket\"},\"readers\":[{\"userId\":200}],"
				+ "\"attaches\":[{\"path\":\"/20260101/appr" + id + "\",\"name\":\"fare.txt\"}]}"));
		assertEquals("Old ticket", data(bob.get(doc(id, "/reference"))).get(0).get("title").asText());
		assertEquals("Old ticket", data(bob.get(doc(id, "/reference/" + ref))).get("document").get("title").asText());
		long attachId = data(bob.get(doc(id, "/attach"))).get(0).get("id").asLong();
		assertEquals("Fare 30", bob.get(doc(id, "/download/" + attachId)).body);

		// a reader reads the document once it is complete
		Http dan = signIn("dan", "dan-pass-1");
		assertEquals(403, dan.get(doc(id, "")).status);
		data(act(bob, id, "APPROVE", BOB_SIGN));
		data(act(admin, id, "APPROVE", null));
		assertEquals("READ", data(dan.get(doc(id, ""))).get("readers").get(0).get("status").asText());

		Reply page = alice.get(doc(id, "/download"));
		assertTrue(page.body, page.status == 200 && page.body.contains("<h1>Train ticket</h1>"));
		Reply zip = alice.get(doc(id, "/download/addition?convertInputBox=true"));
		assertTrue(zip.status == 200 && zip.body.startsWith("PK") && zip.body.contains("fare.txt") && zip.body.contains("reference/" + ref));
		// posted to Engineering's board with its attachment
		data(alice.post(doc(id, "/sendpost"), "{\"boardId\":4000}"));
		assertEquals("Train ticket 1", PartnerSupport.query("SELECT p.title, COUNT(a.id) FROM go_board_posts p JOIN go_attach_files a ON a.ownerId = p.id"
				+ " AND a.ownerType = 'BOARD_POST' WHERE p.boardId = 4000 AND p.title = 'Train ticket' GROUP BY p.title"));
	}

	@Test
	public void theMailWindowsDocumentGoesOutByMail() throws Exception {
		GreenMail mail = MailServerStub.start(0, 0);
		try {
			setting("mail_host", "localhost");
			setting("smtp_port", String.valueOf(mail.getSmtp().getPort()));
			setting("imap_port", String.valueOf(mail.getImap().getPort()));
			JsonNode window = data(alice.get(doc(draft(EXPENSE_FORM, "Bus fare"), "/sendmail")));
			ObjectNode message = JSON.createObjectNode().put("to", "bob@example.com").put("subject", window.get("subject").asText())
					.put("contents", window.get("content").asText());
			message.set("attachList", window.get("attaches"));
			data(alice.post(api("/mail/message/send"), message.toString()));
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			assertEquals("Bus fare", mail.getReceivedMessages()[0].getSubject());
			assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("Bus fare.html"));
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port', 'imap_port')");
			mail.stop();
		}
	}

	private static void setting(String name, String value) throws Exception {
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	@Test
	public void savedLinesFavouritesAndADeputyWhoActs() throws Exception {
		String line = "{\"title\":\"Usual\",\"activityGroups\":[{\"activities\":[{\"userId\":3},{\"userId\":1}]}]}";
		long lineId = data(alice.post(api("/approval/usersetting/apprline"), line)).get("id").asLong();
		assertEquals(400, alice.post(api("/approval/usersetting/apprline"), line).status);
		assertEquals(1, data(alice.get(api("/approval/usersetting/apprline/" + lineId))).get("activityGroups").get(0).get("activities").get(1)
				.get("userId").asInt());
		data(alice.post(api("/approval/favorite"), "{\"formId\":" + EXPENSE_FORM + ",\"deptId\":501}"));
		assertEquals("Expense report", data(alice.get(api("/approval/favorite"))).get(0).get("formName").asText());

		// while alice is his deputy, she approves in bob's turn
		long id = draft(EXPENSE_FORM, "Parking");
		long deputy = data(bob.post(api("/approval/usersetting/deputy"), "{\"deputyUserId\":2,\"title\":\"Away\"}")).get("id").asLong();
		data(act(alice, id, "APPROVE", null));
		data(bob.send("DELETE", api("/approval/usersetting/deputy"), "{\"ids\":[" + deputy + "]}"));
		assertEquals(2, data(alice.get(doc(id, "/apprflow"))).get("activities").get(0).get("actorId").asInt());
	}

	@Test
	public void companySettingsRuleTheUsers() throws Exception {
		long first = draft(EXPENSE_FORM, "Desk");
		long second = draft(EXPENSE_FORM, "Chair");
		String bulk = "{\"docIds\":[" + first + "," + second + "],\"apprPasswd\":\"" + BOB_SIGN + "\"}";
		assertEquals(403, bob.send("PUT", api("/approval/document/bulkcomplete"), bulk).status);
		data(adminSide.send("PUT", ad("/approval/admin/config"), "{\"maxActivityCount\":20,\"bulkComplete\":true,\"bulkReceive\":true}"));
		assertEquals(2, data(bob.send("PUT", api("/approval/document/bulkcomplete"), bulk)).size());
		assertEquals("WAIT", data(admin.get(doc(second, ""))).get("myActivity").get("status").asText());

		data(adminSide.post(ad("/approval/securitylevel"), "{\"securityLevels\":[{\"name\":\"Secret\",\"seq\":1}]}"));
		assertEquals("Secret", data(alice.get(api("/approval/securitylevel"))).get(0).get("name").asText());
		// a line rule for the form gives its documents the rule's line
		long rule = data(adminSide.post(ad("/approval/apprlinerule"), "{\"name\":\"Small\",\"formIds\":[" + EXPENSE_FORM
				+ "],\"activityGroups\":[{\"activities\":[{\"userId\":1}]}]}")).get("id").asLong();
		JsonNode made = data(alice.get(api("/approval/document/new?formId=" + EXPENSE_FORM)));
		data(adminSide.send("DELETE", ad("/approval/apprlinerule"), "{\"ids\":[" + rule + "]}"));
		assertEquals(1, made.get("activities").size());
		assertEquals("Site Admin", made.get("activities").get(0).get("userName").asText());
	}
}
