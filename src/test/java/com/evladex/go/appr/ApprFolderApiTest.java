/*
 * Integration tests that start the shared server once and drive the approval folder endpoints over
 * HTTP through four fixed sessions: alice, bob and admin on the user side, and admin on the admin
 * side. Each folder test first creates its folders and looks their ids up by name. It then fills
 * them with Memo documents that complete() drafts as alice and has the admin approve. Replies are
 * checked by status code, or by searching the JSON text of the data for document titles. All tests
 * share one server and its data, and folder() returns the first name match, so each test uses
 * folder names no other test uses.
 */
package com.evladex.go.appr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Approval folders, official documents, receiver groups and classification rules through the
 * API, on documents of the fixture's Memo (the site admin approves it alone; Engineering, alice's
 * department, receives it). Bob masters the company folders, the site admin the official documents.
 */
public class ApprFolderApiTest {

	/**
	 * Parses raw reply bodies where data() is not used, as for the classification rule replies.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final long MEMO_FORM = 11600;

	private static Http alice;
	private static Http bob;
	private static Http admin;
	/**
	 * The admin signed in with the last argument true; it is used only with ad() URLs.
	 */
	private static Http adminSide;

	/**
	 * Runs once before all tests. The sessions are static, so every test acts on the same
	 * signed-in users.
	 */
	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", false);
		adminSide = Http.signIn("admin", "admin-pass-1", true);
	}

	/**
	 * User-side URL: api("/approval/userfolder/2") gives the user base URL followed by
	 * /api/approval/userfolder/2.
	 */
	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/**
	 * Admin-side URL under /ad/api; only adminSide calls it.
	 */
	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/** A Memo drafted by alice with the title (and the rest of the body given), approved by the admin. */
	private static long complete(String title, String more) throws IOException {
		// Takes the new document's id from data.document.id. more is spliced in after the document
		// object, so it is either empty or starts with a comma, e.g. ",\"officials\":[...]".
		long id = alice.get(api("/approval/document/new?formId=" + MEMO_FORM)).data().get("document").get("id").asLong();
		alice.send("PUT", api("/approval/document/" + id + "/draft"), "{\"document\":{\"id\":" + id + ",\"title\":\"" + title + "\"}" + more + "}").data();
		// A single APPROVE by the admin must complete the Memo. Any other status fails the calling
		// test here.
		JsonNode done = admin.send("PUT", api("/approval/document/" + id + "/approval"), "{\"action\":\"APPROVE\"}").data();
		assertEquals("COMPLETE", done.get("document").get("status").asText());
		return id;
	}

	/**
	 * Scans the list endpoint for the first entry whose folderName equals name and returns its
	 * folderId. A missing name fails with an AssertionError naming both the folder and the list.
	 */
	private static long folder(Http who, String list, String name) throws IOException {
		for (JsonNode folder : who.get(api(list)).data()) {
			if (folder.get("folderName").asText().equals(name)) {
				return folder.get("folderId").asLong();
			}
		}
		throw new AssertionError(name + " not in " + list);
	}

	/**
	 * Returns the whole data node as JSON text, so callers test titles with contains or compare
	 * against "[]".
	 */
	private static String titles(Http who, String path) throws IOException {
		return who.get(api(path)).data().toString();
	}

	@Test
	public void deptFolderFilledMovedAndListedButRefusedToOutsiders() throws Exception {
		// Folders are made under department 501, the same list the folder() lookups read back.
		alice.post(api("/approval/deptfolder/501/folder"), "{\"folderName\":\"Contracts\"}").data();
		alice.post(api("/approval/deptfolder/501/folder"), "{\"folderName\":\"Closed contracts\"}").data();
		long open = folder(alice, "/approval/deptfolder/501", "Contracts");
		long closed = folder(alice, "/approval/deptfolder/501", "Closed contracts");
		long doc = complete("Lease renewal", "");

		// Add, then move: afterwards open lists nothing and the document sits in closed.
		alice.send("PUT", api("/approval/deptfolder/" + open + "/document/add"), "{\"ids\":[" + doc + "]}").data();
		alice.send("PUT", api("/approval/deptfolder/" + open + "/document/move"), "{\"folderId\":" + closed + ",\"ids\":[" + doc + "]}").data();
		assertEquals("[]", titles(alice, "/approval/deptfolder/" + open + "/documents"));
		// The same transfer to 201 is also answered 404 for personal folders in the next test.
		assertEquals(404, alice.send("PUT", api("/approval/deptfolder/transfertouser/201"), "{\"ids\":[" + open + "]}").status);
		// bob reads the department folder. The CSV and the admin-side download for 501 are checked
		// only by their text.
		assertTrue(titles(bob, "/approval/deptfolder/" + closed + "/documents").contains("Lease renewal"));
		assertTrue(alice.get(api("/approval/deptfolder/" + closed + "/documents/csv")).body.contains("Lease renewal"));
		assertTrue(adminSide.get(ad("/approval/deptfolder/download/501")).body.contains("Closed contracts"));

		// dan is refused both listing closed and creating a folder under 501 until the share
		// below.
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		assertEquals(403, dan.get(api("/approval/deptfolder/" + closed + "/documents")).status);
		assertEquals(403, dan.post(api("/approval/deptfolder/501/folder"), "{\"folderName\":\"Mine\"}").status);
		// shared with dan, he lists it; a folder holding documents is not deleted
		alice.send("PUT", api("/approval/deptfolder/share"), "{\"folderId\":" + closed + ",\"folderType\":\"DEPT\",\"shares\":[{\"userId\":200}]}").data();
		assertTrue(titles(dan, "/approval/deptfolder/" + closed + "/share/inuser/501").contains("Lease renewal"));
		assertEquals(400, alice.send("DELETE", api("/approval/deptfolder/501/folder"), "{\"ids\":[" + closed + "]}").status);
		// the department's drafted list, and readers added to its documents
		assertTrue(titles(bob, "/approval/deptfolder/draft/501").contains("Lease renewal"));
		// Before readers are added, dan gets 403 on the document itself. Adding userId 200 as a
		// reader of every document in closed turns that into 200.
		assertEquals(403, dan.get(api("/approval/document/" + doc)).status);
		alice.send("PUT", api("/approval/deptfolder/" + closed + "/alldocuments/addreaders"), "{\"readers\":[{\"userId\":200}]}").data();
		assertEquals(200, dan.get(api("/approval/document/" + doc)).status);
	}

	@Test
	public void personalFolderFilledByHandAndByAClassificationRule() throws Exception {
		// Personal folders are created under 2 in this test and in the duration test.
		alice.post(api("/approval/userfolder/2/folder"), "{\"folderName\":\"Kept\"}").data();
		alice.post(api("/approval/userfolder/2/folder"), "{\"folderName\":\"Memos\"}").data();
		long kept = folder(alice, "/approval/userfolder/2", "Kept");
		long memos = folder(alice, "/approval/userfolder/2", "Memos");
		long first = complete("Parking memo", "");
		alice.send("PUT", api("/approval/userfolder/" + kept + "/document/add"), "{\"ids\":[" + first + "]}").data();
		assertTrue(titles(alice, "/approval/userfolder/" + kept + "/documents").contains("Parking memo"));
		// bob is refused both reading alice's folder and filing into it.
		assertEquals(403, bob.get(api("/approval/userfolder/" + kept + "/documents")).status);
		assertEquals(403, bob.send("PUT", api("/approval/userfolder/" + kept + "/document/add"), "{\"ids\":[" + first + "]}").status);
		// Moving a document into the folder it already sits in leaves it listed there.
		alice.send("PUT", api("/approval/userfolder/" + kept + "/document/move"), "{\"folderId\":" + kept + ",\"ids\":[" + first + "]}").data();
		assertTrue(titles(alice, "/approval/userfolder/" + kept + "/documents").contains("Parking memo"));

		// The rule reply is parsed from the raw body. Its folderName echoes the target folder, and
		// the PUT with the same values echoes it again.
		JsonNode rule = JSON.readTree(alice.post(api("/approval/classify/user/rule"), "{\"folderId\":" + memos + ",\"formId\":" + MEMO_FORM
				+ ",\"keyword\":\"Lunch\"}").body);
		assertEquals("Memos", rule.get("folderName").asText());
		assertEquals("Memos", JSON.readTree(alice.send("PUT", api("/approval/classify/user/rule/" + rule.get("id").asLong()), "{\"folderId\":" + memos
				+ ",\"formId\":" + MEMO_FORM + ",\"keyword\":\"Lunch\"}").body).get("folderName").asText());
		// A folderId 1000 above an existing folder is answered 400.
		assertEquals(400, alice.post(api("/approval/classify/user/rule"), "{\"folderId\":" + (memos + 1000) + "}").status);
		// Only Lunch memo contains the rule's keyword, so only it lands in Memos when it
		// completes. Desk memo is the negative case.
		complete("Lunch memo", "");
		complete("Desk memo", "");
		String filed = titles(alice, "/approval/userfolder/" + memos + "/documents");
		assertTrue(filed, filed.contains("Lunch memo") && !filed.contains("Desk memo"));
		// the drafted list's documents that the search finds, filed at once
		alice.send("PUT", api("/approval/userdraftfolder/" + kept + "/alldocuments/add?keyword=Desk"), "").data();
		filed = titles(alice, "/approval/userfolder/" + kept + "/documents");
		assertTrue(filed, filed.contains("Desk memo") && !filed.contains("Lunch memo"));
		// the Open API lists her folders
		String[] client = OAuthClients.register("Folder Bot", "approval");
		String token = OAuthClients.userToken(client, "alice", "alice-pass-1");
		assertTrue(OAuthClients.call("GET", GoServer.userUrl("/openapi2/v1/approval/userfolder"), token, null).body.contains("\"folderName\":\"Kept\""));
		// handed to a colleague, not to a user of another company
		assertEquals(404, alice.send("PUT", api("/approval/userfolder/transfertouser/201"), "{\"ids\":[" + memos + "]}").status);
		// Transfer to user 3 succeeds, after which bob lists Memos and finds Lunch memo.
		alice.send("PUT", api("/approval/userfolder/transfertouser/3"), "{\"ids\":[" + memos + "]}").data();
		assertTrue(titles(bob, "/approval/userfolder/" + memos + "/documents").contains("Lunch memo"));
	}

	@Test
	public void folderListsAndMovesTakeTheDatesOnlyWhenTheDurationIsCustom() throws Exception {
		alice.post(api("/approval/userfolder/2/folder"), "{\"folderName\":\"This year\"}").data();
		alice.post(api("/approval/userfolder/2/folder"), "{\"folderName\":\"Archive\"}").data();
		alice.post(api("/approval/deptfolder/501/folder"), "{\"folderName\":\"Budgets\"}").data();
		long year = folder(alice, "/approval/userfolder/2", "This year");
		long archive = folder(alice, "/approval/userfolder/2", "Archive");
		long budgets = folder(alice, "/approval/deptfolder/501", "Budgets");
		String ids = "{\"ids\":[" + complete("Budget memo", "") + "," + complete("Travel memo", "") + "]}";
		alice.send("PUT", api("/approval/userfolder/" + year + "/document/add"), ids).data();
		alice.send("PUT", api("/approval/deptfolder/" + budgets + "/document/add"), ids).data();
		// fromDate is midnight UTC tomorrow, later than anything created in this run. A list that
		// applies it is therefore empty. The two duration=all lists still return 2, and the custom
		// one returns 0.
		String tomorrow = "&fromDate=" + LocalDate.now().plusDays(1) + "T00:00:00.000Z";
		assertEquals(2, alice.get(api("/approval/deptfolder/" + budgets + "/documents?duration=all" + tomorrow)).data().size());
		assertEquals(2, alice.get(api("/approval/userfolder/" + year + "/documents?duration=all" + tomorrow)).data().size());
		assertEquals(0, alice.get(api("/approval/userfolder/" + year + "/documents?duration=custom" + tomorrow)).data().size());
		// The custom-duration CSV answers 200 without Budget memo in it.
		Http.Reply csv = alice.get(api("/approval/userfolder/" + year + "/documents/csv?duration=custom" + tomorrow));
		assertTrue(csv.body, csv.status == 200 && !csv.body.contains("Budget memo"));
		// The all-documents move with duration=all takes both documents despite fromDate, leaving
		// Archive with 2.
		alice.send("PUT", api("/approval/userfolder/" + year + "/alldocuments/move?duration=all" + tomorrow), "{\"folderId\":" + archive + "}").data();
		assertEquals(2, alice.get(api("/approval/userfolder/" + archive + "/documents")).data().size());
	}

	@Test
	public void companyFolderMadeOnTheAdminSideAndFilledByItsMaster() throws Exception {
		// The company folder is created on the admin side, and its id is read from data.id.
		long folder = adminSide.post(ad("/approval/manage/companyfolder"), "{\"name\":\"Board minutes\"}").data().get("id").asLong();
		assertTrue(adminSide.get(ad("/approval/manage/companyfolder")).body.contains("\"name\":\"Board minutes\""));
		long doc = complete("Minutes of March", "");
		// alice is refused filing. bob files the document through its folder endpoint, with the
		// folder id in ids.
		assertEquals(403, alice.send("PUT", api("/approval/document/" + doc + "/folder"), "{\"ids\":[" + folder + "]}").status);
		bob.send("PUT", api("/approval/document/" + doc + "/folder"), "{\"ids\":[" + folder + "]}").data();
		assertTrue(titles(alice, "/docfolder/" + folder + "/documents").contains("Minutes of March"));
		// /docfolder without an id also lists the filed document.
		assertTrue(titles(alice, "/docfolder").contains("Minutes of March"));
		// alice's removal gets 403, and the admin-side POST to the folder with an empty body gets
		// 400, before bob removes the document.
		assertEquals(403, alice.send("PUT", api("/approval/companyfolder/" + folder + "/document/remove"), "{\"ids\":[" + doc + "]}").status);
		assertEquals(400, adminSide.post(ad("/approval/manage/companyfolder/" + folder), "").status);
		bob.send("PUT", api("/approval/companyfolder/" + folder + "/document/remove"), "{\"ids\":[" + doc + "]}").data();
		assertEquals("[]", titles(alice, "/docfolder/" + folder + "/documents"));
	}

	@Test
	public void officialFormsSendersSignaturesAndAVersionApprovedOnce() throws Exception {
		// Each kind is created with name and content, the same name without content is answered
		// 400, and alice then lists the created one.
		for (String kind : new String[] { "form", "sender", "sign" }) {
			adminSide.post(ad("/approval/manage/official/" + kind), "{\"name\":\"Main " + kind + "\",\"content\":\"<p>" + kind + "</p>\"}").data();
			assertEquals(400, adminSide.post(ad("/approval/manage/official/" + kind), "{\"name\":\"Main " + kind + "\"}").status);
			assertTrue(alice.get(api("/approval/official/" + kind)).body.contains("Main " + kind));
		}
		// officials names City Hall as an official receiver. After completion, its first version
		// waits for approval.
		long doc = complete("Notice to City Hall", ",\"officials\":[{\"name\":\"City Hall\"}]");
		JsonNode version = alice.get(api("/approval/document/" + doc + "/officialdocreceiver")).data().get(0);
		assertEquals("WAITING", version.get("status").asText());
		String approve = api("/approval/official/approve/" + version.get("id").asLong());
		// alice gets 403. The admin approves once, and a second approval of the same version gets
		// 400.
		assertEquals(403, alice.send("PUT", approve, "").status);
		admin.send("PUT", approve, "").data();
		assertEquals(400, admin.send("PUT", approve, "").status);
		assertEquals("APPROVED", alice.get(api("/approval/document/" + doc + "/officialdocreceiver")).data().get(0).get("status").asText());
	}

	@Test
	public void receiverGroupSavedAndUsedAsADocumentsReceivers() throws Exception {
		// A group of scope inoffi for department 502. An empty items list gets 400, department 505
		// gets 404, and bob reading alice's group gets 403.
		long group = alice.post(api("/approval/usersetting/subscribergroup"), "{\"title\":\"Design team\",\"items\":[{\"scope\":\"inoffi\",\"deptId\":502}]}").data()
				.get("id").asLong();
		assertEquals(400, alice.post(api("/approval/usersetting/subscribergroup"), "{\"title\":\"Design team\",\"items\":[]}").status);
		assertEquals(404, alice.post(api("/approval/usersetting/subscribergroup"), "{\"title\":\"Other\",\"items\":[{\"scope\":\"inoffi\",\"deptId\":505}]}").status);
		assertEquals(403, bob.get(api("/approval/usersetting/subscribergroup/" + group)).status);
		JsonNode items = alice.get(api("/approval/usersetting/subscribergroup/" + group)).data().get("items");
		// The read-back items carry deptName and are passed as the document's receivers verbatim.
		// bob then finds the document in 502's received list.
		assertEquals("Design", items.get(0).get("deptName").asText());
		long doc = complete("Poster request", ",\"receivers\":" + items);
		assertTrue(titles(bob, "/approval/deptfolder/receive/502/all").contains("Poster request"));
		assertEquals(1, alice.get(api("/approval/document/" + doc)).data().get("receivers").size());
	}
}
