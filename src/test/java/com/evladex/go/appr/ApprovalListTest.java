/*
 * Tests the approval document lists, counts and CSV exports of a running server over HTTP. It also
 * covers the manager and admin document views, statistics, search, documents made by an outside
 * system, a form's integration query and Open API v2. The class start signs in three users and a
 * separate admin-side session, then gives bob a signing password. draft has alice open an Expense
 * document with a given title, and act moves a document through bob's or the admin's step. lists
 * and total read the replies. Tests that change master settings, form columns, system configs or
 * system properties undo them in finally blocks, so other tests see the fixture as it was.
 */
package com.evladex.go.appr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Approval documents found again: the users' lists and counts and their CSV, the managers' and
 * the admin's views, statistics, search, documents made by outside systems and through Open API
 * v2. The fixture's Expense report goes to Bob, then the admin.
 */
public class ApprovalListTest {

	private static final long EXPENSE_FORM = 11001;
	/** As ApprovalApiTest sets it: once set, it changes only with the current one. */
	private static final String BOB_SIGN = "bob-sign";
	/**
	 * LocalDate.toString gives yyyy-MM-dd, so this is today's local date at midnight with a Z
	 * suffix. The statistics test sends it as both the start and the end of the period.
	 */
	private static final String TODAY = LocalDate.now() + "T00:00:00.000Z";

	private static Http alice;
	private static Http bob;
	private static Http admin;
	/**
	 * The same admin account, signed in with the true flag. Every ad() URL is called through this
	 * session, while admin acts as an approver through the user API.
	 */
	private static Http adminSide;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", false);
		adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Bob's signing password is set once, before any test, because act sends BOB_SIGN on each
		// of bob's steps. The admin's steps send null.
		bob.send("PUT", api("/approval/usersetting/password"), "{\"apprPasswd\":\"" + BOB_SIGN + "\"}");
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	private static long draft(String title) throws IOException {
		// A new document is first opened from the Expense form and its id is read from the reply.
		// The draft is then saved with that id and the title, and the id is returned.
		long id = alice.get(api("/approval/document/new?formId=" + EXPENSE_FORM)).data().get("document").get("id").asLong();
		alice.send("PUT", api("/approval/document/" + id + "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"" + title + "\"}}").data();
		return id;
	}

	private static void act(Http who, long id, String action, String password) throws IOException {
		// String concatenation turns a null password into the JSON literal null; any other
		// password is quoted. For example, act(admin, 5, "APPROVE", null) sends
		// {"action":"APPROVE","apprPasswd":null}.
		who.send("PUT", api("/approval/document/" + id + "/approval"), "{\"action\":\"" + action + "\",\"apprPasswd\":"
				+ (password == null ? null : "\"" + password + "\"") + "}").data();
	}

	/**
	 * A linear scan of a JSON array for an element whose id field equals id. An empty array gives
	 * false.
	 */
	private static boolean lists(JsonNode list, long id) {
		for (JsonNode doc : list) {
			if (doc.get("id").asLong() == id) {
				return true;
			}
		}
		return false;
	}

	private static long total(Reply reply) throws IOException {
		// The status is checked first, with the body as the failure message, so a failed request
		// shows what the server said instead of a parse error.
		assertEquals(reply.body, 200, reply.status);
		// page.total is read from the whole reply body, not from data(), so it can be compared
		// with the separate count endpoints.
		return new com.fasterxml.jackson.databind.ObjectMapper().readTree(reply.body).get("page").get("total").asLong();
	}

	@Test
	public void draftedTodoAndApprovedListsWithTheirCountsAndCsv() throws Exception {
		long going = draft("Listed going");
		long returned = draft("Listed returned");
		long done = draft("Listed done");
		// going is left waiting at bob and returned is sent back by bob. done is approved by bob
		// and then the admin, which by the fixture's route finishes it.
		act(bob, returned, "RETURN", BOB_SIGN);
		act(bob, done, "APPROVE", BOB_SIGN);
		act(admin, done, "APPROVE", null);

		assertTrue(lists(alice.get(api("/approval/doclist/draft/inprogress")).data(), going));
		// A returned document leaves alice's in-progress list and shows only under return.
		assertFalse(lists(alice.get(api("/approval/doclist/draft/inprogress")).data(), returned));
		assertTrue(lists(alice.get(api("/approval/doclist/draft/return")).data(), returned));
		assertTrue(lists(alice.get(api("/approval/doclist/draft/complete")).data(), done));
		// The count endpoint must agree with the total of the matching list.
		assertEquals(total(alice.get(api("/approval/doclist/draft/complete"))),
				alice.get(api("/approval/doclist/draft/complete/count")).data().get("count").asLong());
		JsonNode todo = bob.get(api("/approval/todo?property=title&direction=asc")).data();
		assertTrue(lists(todo, going) && !lists(todo, done));
		assertEquals(total(bob.get(api("/approval/todo"))), bob.get(api("/approval/todo/count")).data().get("count").asLong());
		assertTrue(lists(bob.get(api("/approval/doclist/approve/complete")).data(), done));
		// The admin's upcoming list holds going, because the admin's step comes after bob's, which
		// is still open.
		assertTrue(lists(admin.get(api("/approval/upcoming")).data(), going));
		// a page of one, and the search by title
		assertEquals(1, alice.get(api("/approval/doclist/draft/all?offset=1&page=1")).data().size());
		// The keyword decodes to "listed done" and must match the title "Listed done" regardless
		// of case, and only that title.
		assertEquals(1, alice.get(api("/approval/doclist/draft/all?keyword=listed+done")).data().size());
		assertEquals(400, alice.get(api("/approval/todo/somewhere")).status);

		// the CSV holds the columns alice chose for her drafted list
		assertTrue(alice.get(api("/approval/doclist/draft/all/csv")).body.contains("Title,Form,Drafter,Drafted at,State,Document number"));
		alice.post(api("/approval/doclistField/"), "{\"docFolderType\":\"draft\",\"fields\":[\"title\",\"status\"]}").data();
		// The saved fields come back in the order they were sent.
		assertEquals("[\"title\",\"status\"]", alice.get(api("/approval/doclistField/draft")).data().get("fields").toString());
		String csv = alice.get(api("/approval/doclist/draft/all/csv?keyword=listed+returned")).body;
		// After the choice, the CSV has only the Title and State columns, and the keyword filter
		// keeps only the returned document, whose state is RETURN.
		assertTrue(csv, csv.contains("Title,State") && csv.contains("Listed returned,RETURN") && !csv.contains("Listed done"));
		// A field name outside the allowed columns is refused with 400.
		assertEquals(400, alice.post(api("/approval/doclistField/"), "{\"docFolderType\":\"draft\",\"fields\":[\"password\"]}").status);
	}

	@Test
	public void managersAndTheAdminSeeTheCompanysDocuments() throws Exception {
		long id = draft("Managed one");
		// Before the master setting, bob is not a document manager.
		assertEquals(403, bob.get(api("/approval/manage/document")).status);
		// After the admin posts this master list, bob's manage endpoints work. The finally block
		// posts an empty list so the grant does not reach other tests.
		adminSide.post(ad("/approval/master"), "{\"masters\":{\"APPROVALDOC\":[{\"id\":3}]}}").data();
		try {
			assertTrue(lists(bob.get(api("/approval/manage/document?title=managed")).data(), id));
			assertTrue(bob.get(api("/approval/auth/docmanage")).data().get("docManager").asBoolean());
			bob.get(api("/approval/document/" + id)).data();
			// Opening the document as a manager is written to the manage log as a READ access
			// under bob's display name.
			assertTrue(bob.get(api("/approval/managelog?accessTypes[]=READ")).data().toString().contains("\"userName\":\"Bob Lee\""));
		} finally {
			adminSide.post(ad("/approval/master"), "{\"masters\":{\"APPROVALDOC\":[]}}").data();
		}

		// No one has acted on the document, so the admin's filter on INPROGRESS finds it.
		assertTrue(lists(adminSide.get(ad("/approval/manage/document?docStatus[]=INPROGRESS")).data(), id));
		assertTrue(adminSide.get(ad("/approval/manage/document/download")).body.contains("Managed one"));
		// The admin's download leaves an audit row for DOWNLOAD_APPROVAL whose target mentions
		// documents.
		assertTrue(PartnerSupport.query("SELECT target FROM go_audit_logs WHERE action = 'DOWNLOAD_APPROVAL'").contains("documents"));
		assertEquals("Managed one", adminSide.get(ad("/approval/manage/document/" + id)).data().get("document").get("title").asText());
		adminSide.get(ad("/approval/manage/document/" + id + "/attach")).data();
		adminSide.send("DELETE", ad("/approval/manage/delete"), "{\"ids\":[" + id + "]}").data();
		// Once the admin deletes it, even the drafter gets 404.
		assertEquals(404, alice.get(api("/approval/document/" + id)).status);
	}

	@Test
	public void managersSearchByApprovalStatusAndIntegrationAndListsByDuration() throws Exception {
		long held = draft("Held by Bob");
		long waiting = draft("Waiting for Bob");
		act(bob, held, "HOLD", BOB_SIGN);
		JsonNode found = adminSide.get(ad("/approval/manage/document?apprStatus=HOLD")).data();
		// The apprStatus filter keeps the document bob put on hold and leaves out the one still
		// waiting for him.
		assertTrue(lists(found, held) && !lists(found, waiting));
		// The integration name is set straight in the database and reset to NULL in finally, since
		// other tests draft from the same form.
		GoServer.execute("UPDATE go_appr_forms SET integrationName = 'erp' WHERE id = " + EXPENSE_FORM);
		try {
			assertTrue(lists(adminSide.get(ad("/approval/manage/document?integration[]=erp")).data(), held));
			assertFalse(lists(adminSide.get(ad("/approval/manage/document?integration[]=crm")).data(), held));
		} finally {
			GoServer.execute("UPDATE go_appr_forms SET integrationName = NULL WHERE id = " + EXPENSE_FORM);
		}
		// A fromDate of tomorrow: with duration=all the date is not applied, so today's draft
		// stays. With duration=custom the draft falls before it and drops out.
		String tomorrow = "&fromDate=" + LocalDate.now().plusDays(1) + "T00:00:00.000Z";
		assertTrue(lists(alice.get(api("/approval/doclist/draft/all?duration=all" + tomorrow)).data(), held));
		assertFalse(lists(alice.get(api("/approval/doclist/draft/all?duration=custom" + tomorrow)).data(), held));
	}

	@Test
	public void statisticsAndTheirCsvAreAudited() throws Exception {
		// This makes sure alice has at least one draft in today's period, so her draftCount cannot
		// be 0.
		draft("Counted");
		String period = "?startAt=" + TODAY + "&endAt=" + TODAY;
		String users = adminSide.get(ad("/approval/statistics" + period + "&keyword=alice")).data().toString();
		assertTrue(users, users.contains("\"name\":\"Alice Kim\"") && !users.contains("\"draftCount\":0"));
		assertTrue(adminSide.get(ad("/approval/deptstatistics" + period)).data().toString().contains("\"name\":\"Engineering\""));
		String csv = adminSide.get(ad("/approval/statistics/download" + period)).body;
		assertTrue(csv, csv.contains("Name,Drafted,Completed,Returned,Approved") && csv.contains("Alice Kim"));
		// Downloading the statistics CSV leaves a DOWNLOAD_APPROVAL audit row whose target
		// mentions daily statistics.
		assertTrue(PartnerSupport.query("SELECT target FROM go_audit_logs WHERE action = 'DOWNLOAD_APPROVAL'").contains("daily statistics"));
	}

	@Test
	public void searchFindsReadableDocumentsAndTheFullImportFindsARowMadeBySql() throws Exception {
		// An unusual word, so the keyword search can match only this document.
		long id = draft("Quarterly zeppelin budget");
		assertTrue(lists(alice.get(api("/search/approval?keyword=zeppelin")).data(), id));
		// The title matches and the drafter name does not. Without searchOption the document is
		// still found, but with AND both must match, so it is not. Bob can read the document
		// because it waits at his step.
		assertTrue(lists(bob.get(api("/search/approval?stype=detail&title=zeppelin&drafterName=nobody")).data(), id));
		assertFalse(lists(bob.get(api("/search/approval?stype=detail&title=zeppelin&drafterName=nobody&searchOption=AND")).data(), id));
		assertEquals(0, alice.get(api("/search/approval?keyword=xylophone")).data().size());
		// Dan has no access to the document, so his search returns nothing.
		assertEquals(0, Http.signIn("dan", "dan-pass-1", false).get(api("/search/approval?keyword=zeppelin")).data().size());

		// A row inserted with SQL is not indexed, so search misses it until the admin runs the
		// full import.
		GoServer.execute("INSERT INTO go_appr_documents (id, companyId, formId, formName, title, status, drafterId, drafterDeptId, draftedAt,"
				+ " createdAt, updatedAt, useParallelAgreement) VALUES (11300, 1, 11001, 'Expense report', 'Imported walrus', 'COMPLETE', 2, 501,"
				+ " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, FALSE)");
		assertEquals(0, alice.get(api("/search/approval?keyword=walrus")).data().size());
		adminSide.get(ad("/search/approval/full-import")).data();
		assertTrue(lists(alice.get(api("/search/approval?keyword=walrus")).data(), 11300));
		// The full import still finds documents that were made through the API.
		assertTrue(lists(alice.get(api("/search/approval?keyword=zeppelin")).data(), id));
	}

	@Test
	public void anOutsideSystemMakesAFormAndADocumentAndReadsItsState() throws Exception {
		// The current license packs are read so ALLIANCE can be appended, or used alone when none
		// are set. They are written back in finally.
		String packs = PartnerSupport.query("SELECT config_value FROM go_system_configs WHERE name = 'license_packs'");
		setting("license_packs", packs.isEmpty() ? "ALLIANCE" : packs + ",ALLIANCE");
		setting("alliance_system", "on");
		// Both the IPv4 and the IPv6 loopback addresses are allowed, since the partner client
		// connects from the local host.
		setting("alliance_system_ips", "127.0.0.1,0:0:0:0:0:0:0:1");
		try {
			// A client with no sign-in: the doas endpoints are reached as an outside system.
			Http partner = new Http();
			String form = "{\"companyId\":1,\"formCode\":\"ERP-PO\",\"formName\":\"Purchase order\",\"content\":\"<p>Item: <input name=item></p>\"}";
			long formId = partner.post(GoServer.userUrl("/doas/approval/apprform"), form).data().asLong();
			// Registering the same form code a second time is refused with 400.
			assertEquals(400, partner.post(GoServer.userUrl("/doas/approval/apprform"), form).status);
			assertEquals(formId, partner.get(GoServer.userUrl("/doas/approval/apprform/ERP-PO?companyId=1")).data().asLong());
			String content = partner.post(GoServer.userUrl("/doas/approval/document/content"),
					"{\"companyId\":1,\"formCode\":\"ERP-PO\",\"loginId\":\"alice\",\"title\":\"PO 77\",\"content\":\"<p>Ten chairs</p>\"}").data().asText();
			// The reply is a string that starts with contentId=. substring(10) drops that
			// 10-character prefix and passes the rest as data.
			assertTrue(content, content.startsWith("contentId="));

			// The content names alice as loginId, so bob gets 403 for it.
			assertEquals(403, bob.get(GoServer.userUrl("/app/approval/document?data=" + content.substring(10))).status);
			Reply made = alice.get(GoServer.userUrl("/app/approval/document?data=" + content.substring(10)));
			// Alice is redirected to the new document's integration page. The document id is taken
			// from that location by the regex below.
			assertTrue(made.location, made.status == 302 && made.location.matches(".*/app/approval/document/\\d+/integration"));
			long docId = Long.parseLong(made.location.replaceAll(".*/document/(\\d+)/integration", "$1"));
			assertEquals("PO 77", alice.get(api("/approval/document/" + docId)).data().get("document").get("title").asText());
			String state = partner.post(GoServer.userUrl("/doas/approval/document/activities"), "{\"docIds\":\"[" + docId + "]\"}").data().toString();
			// Right after it is made, the document reports the CREATE status and a null document
			// number.
			assertTrue(state, state.contains("\"docId\":" + docId + ",\"docNum\":null,\"status\":\"CREATE\""));

			Reply standard = alice.get(GoServer.userUrl("/app/approval/integration/createdocument?form_code=ERP-PO&item=desk&title=PO+78"));
			long standardId = Long.parseLong(standard.location.replaceAll(".*/document/(\\d+)/integration", "$1"));
			// On the standard create path, query parameters other than form_code and title fill
			// the form's inputs by name. Here item=desk gives value="desk".
			assertTrue(alice.get(api("/approval/document/" + standardId)).data().get("document").get("docBodyContent").asText().contains("value=\"desk\""));
			assertTrue(alice.get(GoServer.userUrl("/app/approval/integration/createdocument?form_code=NONE")).body.contains("No form has the code"));
		} finally {
			setting("license_packs", packs);
			setting("alliance_system", "off");
		}
		// With the outside-system setting off, the same call without a sign-in gets 401.
		assertEquals(401, new Http().post(GoServer.userUrl("/doas/approval/document/activities"), "{\"docIds\":\"[1]\"}").status);
	}

	@Test
	public void aFormsIntegrationEventRunsItsQueryOnTheFormsConnection() throws Exception {
		// MERGE keyed by id upserts a JDBC config named erp pointing at an in-memory H2 URL. The
		// form's integration name selects this config.
		GoServer.execute("MERGE INTO go_jdbc_configs (id, name, vendor, jdbc_url, username, password) KEY (id) VALUES "
				+ "(11310, 'erp', 'H2', 'jdbc:h2:mem:go-test;DB_CLOSE_DELAY=-1', 'sa', '')");
		GoServer.execute("UPDATE go_appr_forms SET integrationName = 'erp' WHERE id = " + EXPENSE_FORM);
		// The property name is built from the form code and the event name, and holds SQL whose
		// :code parameter comes from the request's query string. It is cleared in finally.
		System.setProperty("appr.integration.EXPENSE.load", "SELECT name FROM go_appr_forms WHERE code = :code");
		try {
			String invoker = "/approval/integration/eventinvoker/EXPENSE/";
			// H2 returns unquoted column names in upper case, which is why the key is NAME.
			assertTrue(alice.get(api(invoker + "load?code=EXPENSE")).data().toString().contains("\"rows\":[{\"NAME\":\"Expense report\"}]"));
			// No property exists for the save event and no form has the code NONE, so both give
			// 404.
			assertEquals(404, alice.get(api(invoker + "save?code=EXPENSE")).status);
			assertEquals(404, alice.get(api("/approval/integration/eventinvoker/NONE/load")).status);
		} finally {
			System.clearProperty("appr.integration.EXPENSE.load");
			GoServer.execute("UPDATE go_appr_forms SET integrationName = NULL WHERE id = " + EXPENSE_FORM);
		}
	}

	private static void setting(String name, String value) throws Exception {
		// MERGE keyed by name inserts or replaces the setting, with the value placed in the SQL as
		// a literal.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	@Test
	public void openApiMakesATempSavedDocumentReadsItAndListsTheTodo() throws Exception {
		// A client with the approval scope is registered once. Its returned array is passed to
		// each token request below.
		String[] client = OAuthClients.register("Approval Bot", "approval");
		String aliceToken = OAuthClients.userToken(client, "alice", "alice-pass-1");
		String v1 = GoServer.userUrl("/openapi2/v1/approval");
		assertTrue(OAuthClients.call("GET", v1 + "/accessible/forms", aliceToken, null).body.contains("\"formId\":" + EXPENSE_FORM));
		OAuthClients.Answer created = OAuthClients.call("POST", v1 + "/document/create?formId=" + EXPENSE_FORM + "&title="
				+ URLEncoder.encode("Bot report", "UTF-8") + "&content=" + URLEncoder.encode("<p>Made by the bot</p>", "UTF-8"), aliceToken, null);
		// On success, the body is the new document's path, and the id is the part after the last
		// slash.
		assertTrue(created.body, created.status == 200 && created.body.matches("/app/approval/document/\\d+"));
		long id = Long.parseLong(created.body.substring(created.body.lastIndexOf('/') + 1));
		String doc = OAuthClients.call("GET", v1 + "/document/" + id, aliceToken, null).body;
		// A document made through the API is saved as TEMPSAVE, not submitted.
		assertTrue(doc, doc.contains("\"title\":\"Bot report\"") && doc.contains("\"status\":\"TEMPSAVE\""));
		assertTrue(OAuthClients.call("GET", v1 + "/document/activities?docIds=" + id, aliceToken, null).body.contains("\"docId\":" + id));

		long todo = draft("Bot todo");
		String bobToken = OAuthClients.userToken(client, "bob", "bob-pass-1");
		assertTrue(OAuthClients.call("GET", v1 + "/doclist/todo/all", bobToken, null).body.contains("\"id\":" + todo));
		// Bob cannot see alice's temporary document: his activities reply has no entry for it, and
		// reading it directly gives 403.
		assertFalse(OAuthClients.call("GET", v1 + "/document/activities?docIds=" + id, bobToken, null).body.contains("\"docId\""));
		assertEquals(403, OAuthClients.call("GET", v1 + "/document/" + id, bobToken, null).status);
	}
}
