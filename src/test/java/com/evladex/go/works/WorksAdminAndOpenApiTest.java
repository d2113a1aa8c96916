/*
 * Checks Works from the admin console, from both Open API flavours and from the unauthenticated
 * public endpoint. Setup starts the server and signs in alice and admin, the latter through the
 * admin sign-in. api builds user-side URLs and ad admin-side ones; applet makes an applet of alice
 * with two fields, and doc adds a document that sets only the title. Each test creates its applets
 * under its own names, and the one count that other data could raise is checked with at least one.
 */
package com.evladex.go.works;

import static com.evladex.go.core.oauth.OAuthClients.call;
import static com.evladex.go.core.oauth.OAuthClients.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.admin.AdminOrgTest;
import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.core.oauth.OAuthClients.Answer;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Works on the admin side (usage, the company's applets and their sharing, the settings, the
 * reindex), through the Open APIs (an applet's v1 token, an OAuth token on v2) and the public API.
 */
public class WorksAdminAndOpenApiTest {

	private static Http alice;
	private static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", true);
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	private static JsonNode json(String body) throws IOException {
		return new ObjectMapper().readTree(body);
	}

	/** An applet of alice with the fields title and amount. */
	private static long applet(String name) throws IOException {
		long appletId = alice.post(api("/works/applets"), "{\"name\":\"" + name + "\"}").data().get("id").asLong();
		// The field cids title and amount are the keys that every document body in this class uses
		// inside values.
		alice.send("PUT", api("/works/applets/" + appletId + "/form"),
				"{\"fields\":[{\"cid\":\"title\",\"name\":\"Title\",\"type\":\"text\"},{\"cid\":\"amount\",\"name\":\"Amount\",\"type\":\"number\"}]}").data();
		return appletId;
	}

	private static long doc(long appletId, String title) throws IOException {
		// Returns the new document's id, read from the id member of the reply's data.
		return alice.post(api("/works/applets/" + appletId + "/docs"), "{\"values\":{\"title\":\"" + title + "\"}}").data().get("id").asLong();
	}

	@Test
	public void theAdminReadsUsageAndAppletsChangesSharingAndSavesTheSettings() throws Exception {
		long appletId = applet("Admin Seen");
		doc(appletId, "first");
		Http bob = Http.signIn("bob", "bob-pass-1", false);
		String base = api("/works/applets/" + appletId + "/base");
		// Before any sharing bob is expected to be refused on the applet's base.
		assertEquals(403, bob.get(base).status);

		// At least one, because documents made by other tests may also be counted.
		assertTrue(admin.get(ad("/works/present")).data().get("docCount").asLong() >= 1);
		// The keyword is sent lower case and matched against the name Admin Seen, so the search is
		// expected to ignore case.
		Http.Reply listed = admin.get(ad("/works/applets?keyword=admin%20seen&property=createdBy"));
		assertEquals("alice kim", listed.data().get(0).get("createdBy").get("searchName").asText());
		// The page member sits beside data at the top of the reply, so it is read from the raw
		// body.
		assertEquals(1, json(listed.body).get("page").get("total").asInt());
		String csv = admin.get(ad("/works/applets/download?searchType=creator&keyword=alice")).body;
		// The CSV filtered by the creator keyword alice holds the applet row with its creator, and
		// no row of bob's.
		assertTrue(csv, csv.contains("Admin Seen,Alice Kim,") && !csv.contains("Bob"));

		// Setting readers to [3] makes bob a reader, which the next request on the base confirms
		// with 200.
		admin.post(ad("/works/applets/" + appletId), "{\"share\":{\"readerIds\":[3]}}").data();
		assertEquals("[3]", admin.get(ad("/works/applets/" + appletId + "/share")).data().get("readerIds").toString());
		assertEquals(200, bob.get(base).status);
		assertEquals(404, admin.get(ad("/works/applets/987654")).status);

		// The count of SAVE_CONFIG audit entries is taken first so that saving the config can be
		// checked to add exactly one.
		int audits = AdminOrgTest.audits(1, "SAVE_CONFIG");
		assertEquals("[3]", admin.send("PUT", ad("/worksconfig"), "{\"adminIds\":[3]}").data().get("adminIds").toString());
		assertEquals(audits + 1, AdminOrgTest.audits(1, "SAVE_CONFIG"));
		assertTrue(bob.get(api("/works/checkadmin")).data().asBoolean());
		// an admin who is no user of the company is refused (the old BadRequestException: 500 on this controller)
		assertEquals(500, admin.send("PUT", ad("/worksconfig"), "{\"adminIds\":[987654]}").status);
		// The refused save leaves the admin list as the previous save set it.
		assertEquals("[3]", admin.get(ad("/worksconfig")).data().get("adminIds").toString());
		// The admin list goes back to empty before the applet is deleted.
		admin.send("PUT", ad("/worksconfig"), "{\"adminIds\":[]}").data();

		assertEquals(200, admin.send("DELETE", ad("/works/applets/" + appletId), null).status);
		// Once the admin deletes the applet, even its owner gets 404.
		assertEquals(404, alice.get(base).status);
	}

	@Test
	public void aReindexRebuildsTheIndexFromTheDatabase() throws Exception {
		long appletId = applet("Reindexed");
		long otherDoc = doc(applet("Not Cleared"), "bystander");
		// The row with the fixed id 8500 is written straight into the table, so the search index
		// does not yet know it.
		GoServer.execute("INSERT INTO go_works_docs (id, appletId, docNo, docValues, creatorId, createdAt, updatedAt) VALUES (8500, " + appletId
				+ ", 1, '{\"title\":\"sqlrow\"}', 2, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		String docs = api("/works/applets/" + appletId + "/docs?q=");
		// Before any reindex the search finds nothing for the new title.
		assertEquals(0, alice.get(docs + "sqlrow").data().size());
		// The full import rebuilds the index from the table, after which the row is found by its
		// title.
		assertEquals(200, admin.get(ad("/search/works/full-import")).status);
		assertEquals(8500, alice.get(docs + "sqlrow").data().get(0).get("id").asLong());

		GoServer.execute("UPDATE go_works_docs SET docValues = '{\"title\":\"renamed\"}' WHERE id = 8500");
		// After the SQL update only this document is reindexed by id, and the new title is
		// expected to be found.
		assertEquals(200, admin.get(ad("/search/works/reindex/docIds?id=8500")).status);
		assertEquals(1, alice.get(docs + "renamed").data().size());

		// Reindexing the applet with isClearSolr true clears and rebuilds its entries, so the
		// renamed document is still found once.
		assertEquals(200, admin.get(ad("/search/works/reindex/type/doc?isClearSolr=true&attachIndexable=false&appletId=" + appletId)).status);
		assertEquals(1, alice.get(docs + "renamed").data().size());
		// clearing is of the applet's entries only
		assertEquals(otherDoc, alice.get(api("/search/works?keyword=bystander")).data().get("docs").get(0).get("id").asLong());
		// Reindexing the applet type with no applet given is expected to answer 400.
		assertEquals(400, admin.get(ad("/search/works/reindex/type/applet")).status);
	}

	@Test
	public void anAppletsV1TokenWritesAndReadsItsDocumentsUntilItExpires() throws Exception {
		String openApi = api("/works/applets/" + applet("Open V1") + "/openapi");
		// A token can be issued before the Open API is switched on, but v1 refuses it with 403
		// until use is set to true.
		String token = alice.post(openApi + "/token?expireDate=2030-12-31", null).data().get("token").asText();
		String v1 = GoServer.userUrl("/openapi/works/applets/doc");
		assertEquals(403, call("POST", v1, token, "{\"values\":{\"title\":\"too early\"}}").status);
		alice.send("PUT", openApi, "{\"use\":true}").data();

		assertEquals(200, call("POST", v1, token, "{\"values\":{\"title\":\"outside\",\"amount\":5}}").status);
		long docId = json(call("GET", v1 + "?q=outside", token, null).body).get("content").get(0).get("id").asLong();
		// The update carries only amount, yet the next read shows the title unchanged, so a v1
		// update is expected to merge values into the document.
		assertEquals(200, call("PUT", v1, token, "{\"id\":" + docId + ",\"values\":{\"amount\":7}}").status);
		assertTrue(call("GET", v1, token, null).body.contains("\"values\":{\"title\":\"outside\",\"amount\":7}"));
		// Text in the number field amount is expected to fail with 400 and resultCode
		// INVALID_ARGUMENT.
		Answer wrong = call("PUT", v1, token, "{\"id\":" + docId + ",\"values\":{\"amount\":\"many\"}}");
		assertEquals(400, wrong.status);
		assertEquals("INVALID_ARGUMENT", field(wrong.body, "resultCode"));
		assertEquals(200, call("DELETE", v1 + "?id=" + docId, token, null).status);
		// After the delete, total is read as text and is expected to be 0.
		assertEquals("0", field(call("GET", v1, token, null).body, "total"));

		// A token whose expiry date has passed is expected to be refused with 401 and resultCode
		// EXPIRED_DATE.
		String expired = alice.post(openApi + "/token?expireDate=2020-01-01", null).data().get("token").asText();
		Answer refused = call("GET", v1, expired, null);
		assertEquals(401, refused.status);
		assertEquals("EXPIRED_DATE", field(refused.body, "resultCode"));
		// a new token replaces the one before
		assertEquals(401, call("GET", v1, token, null).status);
		// A token that cannot be read at all yields resultCode UNAUTHENTICATED.
		assertEquals("UNAUTHENTICATED", field(call("GET", v1, "made.up.token", null).body, "resultCode"));
	}

	@Test
	public void anOAuthTokenListsAppletsAndAddsDocumentsToTheFieldsItMayEdit() throws Exception {
		long appletId = applet("Open V2");
		// bob becomes a writer, and amount is then blinded, which is what makes that field not
		// editable for him below.
		alice.send("PUT", api("/works/applets/" + appletId + "/share"), "{\"writerIds\":[3]}").data();
		alice.send("PUT", api("/works/applets/" + appletId + "/blind"), "{\"cids\":[\"amount\"]}").data();
		// A client is registered with the scope works, and a user token is obtained for bob, so v2
		// calls act with bob's rights.
		String token = OAuthClients.userToken(OAuthClients.register("Works Bot", "works"), "bob", "bob-pass-1");
		String v2 = GoServer.userUrl("/openapi2/v1/works/applets");

		assertTrue(call("GET", v2, token, null).body.contains("\"name\":\"Open V2\""));
		JsonNode fields = json(call("GET", v2 + "/" + appletId + "/form", token, null).body).get("fields");
		assertTrue(fields.get(0).get("editable").asBoolean());
		assertFalse(fields.get(1).get("editable").asBoolean());
		// A value for the blinded amount makes the whole create fail with 400; the same create
		// with only the title succeeds.
		assertEquals(400, call("POST", v2 + "/" + appletId + "/docs", token, "{\"values\":{\"title\":\"x\",\"amount\":1}}").status);
		Answer added = call("POST", v2 + "/" + appletId + "/docs", token, "{\"values\":{\"title\":\"from the bot\"}}");
		assertEquals(added.body, 200, added.status);
		// The new document is found by the search q=bot through its id.
		assertTrue(call("GET", v2 + "/" + appletId + "/docs?q=bot", token, null).body.contains("\"id\":" + json(added.body).get("id")));
	}

	@Test
	public void thePublicApiReadsAnAppletsDocumentsAtMostAHundredAPage() throws Exception {
		long appletId = applet("Public");
		long docId = doc(appletId, "for partners");
		// A fresh Http carries no sign-in. The offset of 500 is expected to come back as 100 in
		// the page, while the single document still appears, so the public API caps the offset at
		// one hundred.
		Http.Reply page = new Http().get(GoServer.adminUrl("/public/works/applets/" + appletId + "/docs?offset=500"));
		assertEquals("for partners", page.data().get(0).get("values").get("title").asText());
		assertEquals(100, json(page.body).get("page").get("offset").asInt());
		// A single document is read publicly by its id.
		assertEquals(docId, new Http().get(GoServer.adminUrl("/public/works/applets/" + appletId + "/docs/" + docId)).data().get("id").asLong());
	}
}
