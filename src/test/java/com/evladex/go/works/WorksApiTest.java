/*
 * Runs the Works API through a started server as alice, who builds the applets, and bob, who sees
 * them only once they are shared. Setup signs both in with company id 1, starts a mail stub, and
 * points the server's mail host and SMTP port at it; teardown removes those two rows. The helpers
 * build on one another: applet creates an applet and puts FORM and PROCESS on it, appletWithDocs
 * adds three fixed documents that the list, statistics and CSV tests count on, and upload writes a
 * file straight into the temp folder of the attach directory without calling an upload endpoint.
 * data asserts 200 and unwraps the data member, so most requests in the tests double as status
 * checks.
 */
package com.evladex.go.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;

/**
 * Works applets through the API, as alice (who makes them) and bob: applets, their design and
 * sharing, documents along their process, lists, search, statistics, views, reports, filters,
 * links between applets, CSV, templates and the Open API token.
 */
public class WorksApiTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Four fields: title is required, amount is a number, kind is a select of exactly two options,
	 * and due is a date; documentsAlongTheProcess checks values against each of these.
	 */
	private static final String FORM = "{\"fields\":[{\"cid\":\"title\",\"name\":\"Title\",\"type\":\"text\",\"required\":true},"
			+ "{\"cid\":\"amount\",\"name\":\"Amount\",\"type\":\"number\"},"
			+ "{\"cid\":\"kind\",\"name\":\"Kind\",\"type\":\"select\",\"options\":[\"Hardware\",\"Software\"]},"
			+ "{\"cid\":\"due\",\"name\":\"Due\",\"type\":\"date\"}]}";

	/**
	 * Three statuses, with only Done marked done, and two transitions: Start from Open to Doing
	 * and Finish from Doing to Done. Documents begin as Open, and the action ids the tests use are
	 * these transition ids.
	 */
	private static final String PROCESS = "{\"statuses\":[{\"id\":1,\"name\":\"Open\"},{\"id\":2,\"name\":\"Doing\"},{\"id\":3,\"name\":\"Done\",\"done\":true}],"
			+ "\"transitions\":[{\"id\":1,\"name\":\"Start\",\"fromStatusId\":1,\"toStatusId\":2},{\"id\":2,\"name\":\"Finish\",\"fromStatusId\":2,\"toStatusId\":3}]}";

	private static Http alice;
	private static Http bob;
	private static GreenMail mailServer;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		alice = signIn("alice", "alice-pass-1");
		bob = signIn("bob", "bob-pass-1");
		// Port 0 gives the stub free ports; only the SMTP port is written to the config, because
		// the tests only send mail.
		mailServer = MailServerStub.start(0, 0);
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_host', 'localhost')");
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('smtp_port', '" + mailServer.getSmtp().getPort() + "')");
	}

	@AfterClass
	public static void stop() throws Exception {
		GoServer.execute("DELETE FROM go_system_configs WHERE name IN ('mail_host', 'smtp_port')");
		mailServer.stop();
	}

	private static Http signIn(String user, String password) throws IOException {
		Http http = new Http();
		// Every login names company 1 and must answer 200, so a wrong password stops the setup
		// here.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}").status);
		return http;
	}

	private static JsonNode data(Reply reply) throws IOException {
		// The body is the assertion message, so a failing status shows the server's answer.
		assertEquals(reply.body, 200, reply.status);
		// Returns the data member of the reply, or null when the reply has none.
		return JSON.readTree(reply.body).get("data");
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/** An applet of alice with a title, an amount, a kind and a due date, and the process Open > Doing > Done. */
	private static long applet(String name) throws IOException {
		long appletId = data(alice.post(api("/works/applets"), "{\"name\":\"" + name + "\"}")).get("id").asLong();
		data(alice.send("PUT", api("/works/applets/" + appletId + "/form"), FORM));
		data(alice.send("PUT", api("/works/applets/" + appletId + "/process"), PROCESS));
		return appletId;
	}

	private static long doc(long appletId, String values) throws IOException {
		return data(alice.post(api("/works/applets/" + appletId + "/docs"), "{\"values\":" + values + "}")).get("id").asLong();
	}

	/** An applet with the documents printer (Hardware, 300), laptop (Hardware, 1200) and editor (Software, 50). */
	private static long appletWithDocs(String name) throws IOException {
		long appletId = applet(name);
		doc(appletId, "{\"title\":\"printer\",\"amount\":300,\"kind\":\"Hardware\",\"due\":\"2026-03-02\"}");
		doc(appletId, "{\"title\":\"laptop\",\"amount\":1200,\"kind\":\"Hardware\",\"due\":\"2026-03-10\"}");
		doc(appletId, "{\"title\":\"editor\",\"amount\":50,\"kind\":\"Software\"}");
		return appletId;
	}

	/** A file in the temp folder, as the upload leaves it; its upload model. */
	private static String upload(String name, String content) throws IOException {
		// The folder name is a fixed prefix followed by the name's length; for example, quote.txt
		// has 9 characters, so its folder ends in 9.
		String folder = "2026010" + name.length();
		// Needs the system property go.attach.dir. The nanoTime suffix keeps two uploads of the
		// same name from landing on one stored file.
		Path file = Paths.get(System.getProperty("go.attach.dir"), "temp", folder, "w" + System.nanoTime());
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		// The returned upload model names the host local and gives filePath relative to the temp
		// folder, beginning with a slash, as the create requests expect.
		return "{\"hostId\":\"local\",\"fileName\":\"" + name + "\",\"filePath\":\"/" + folder + "/" + file.getFileName() + "\"}";
	}

	@Test
	public void createListCopyAndDeleteApplets() throws Exception {
		long purchases = applet("Purchases");
		// Posting to default with no body is expected to create an applet named Requests whose
		// first field is Title.
		JsonNode fromDefault = data(alice.post(api("/works/applets/default"), null));
		assertEquals("Requests", fromDefault.get("name").asText());
		assertEquals("Title", data(alice.get(api("/works/applets/" + fromDefault.get("id").asLong() + "/form"))).get("fields").get(0).get("name").asText());
		// With a templateId, the new applet takes the form of Purchases, all four fields of it.
		long copy = data(alice.post(api("/works/applets"), "{\"templateId\":" + purchases + ",\"name\":\"Purchases copy\"}")).get("id").asLong();
		assertEquals(4, data(alice.get(api("/works/applets/" + copy + "/form"))).get("fields").size());
		// A name made only of a space is expected to be refused with 400.
		assertEquals(400, alice.post(api("/works/applets"), "{\"name\":\" \"}").status);

		assertTrue(data(alice.get(api("/works/applets?onlyWritable=true"))).toString().contains("Purchases copy"));
		assertTrue(data(alice.get(api("/works/applets/manage"))).toString().contains("Purchases copy"));
		assertTrue(data(alice.get(api("/works/side/applets"))).toString().contains("Purchases copy"));
		assertTrue(data(alice.get(api("/works/applets/templates"))).toString().contains("Requests"));
		assertEquals("Purchases copy", data(alice.get(api("/works/applets/search?keyword=copy"))).get(0).get("name").asText());
		assertTrue(data(alice.get(api("/works/applets/accessible/search?keyword=copy"))).size() >= 1);
		// At least two, Purchases and its copy, with the page total read from the raw body.
		assertTrue(JSON.readTree(alice.get(api("/works/applets/export")).body).get("page").get("total").asInt() >= 2);
		// Exactly two icon names, in this order.
		assertEquals("[\"chart.svg\",\"list.svg\"]", data(alice.get(api("/works/applets/icons"))).toString());
		assertTrue(data(alice.get(api("/works/applets/hasaccessible"))).asBoolean());
		assertFalse(data(bob.get(api("/works/applets"))).toString().contains("Purchases"));
		// alice is no Works admin while the configured admin list is empty, which the next line
		// checks.
		assertFalse(data(alice.get(api("/works/checkadmin"))).asBoolean());
		assertEquals(0, data(alice.get(api("/worksconfig"))).get("adminIds").size());

		// Only the owner may delete; after alice deletes the copy, its base answers 404.
		assertEquals(403, bob.send("DELETE", api("/works/applets/" + copy), null).status);
		data(alice.send("DELETE", api("/works/applets/" + copy), null));
		assertEquals(404, alice.get(api("/works/applets/" + copy + "/base")).status);
	}

	@Test
	public void favouritesInTheirOrder() throws Exception {
		long first = applet("Fav one");
		long second = applet("Fav two");
		data(alice.post(api("/works/applets/favorites/" + first), null));
		data(alice.post(api("/works/applets/favorites/" + second), null));
		String favorites = api("/works/applets/favorites");
		JsonNode current = data(alice.get(favorites));
		// Builds the current ids from last to first, joined by commas; for example, the list 11,
		// 12 becomes the string 12,11.
		StringBuilder reversed = new StringBuilder();
		for (int i = current.size() - 1; i >= 0; i--) {
			reversed.append(reversed.length() == 0 ? "" : ",").append(current.get(i).get("id").asLong());
		}
		// Saving the reversed list moves second to the front, both among the favourites and on the
		// side list.
		data(alice.send("PUT", favorites, "{\"ids\":[" + reversed + "]}"));
		assertEquals(second, data(alice.get(favorites)).get(0).get("id").asLong());
		assertEquals(second, data(alice.get(api("/works/side/applets"))).get(0).get("id").asLong());
		// A list that leaves out one of the favourites is expected to be refused with 400.
		assertEquals(400, alice.send("PUT", favorites, "{\"ids\":[" + first + "]}").status);
		data(alice.send("DELETE", api("/works/applets/favorites/" + second), null));
		assertFalse(data(alice.get(favorites)).toString().contains("Fav two"));
	}

	@Test
	public void designShareAndBlindAnApplet() throws Exception {
		long appletId = applet("Design");
		String applet = api("/works/applets/" + appletId);
		assertEquals("Tools", data(alice.send("PUT", applet + "/base", "{\"name\":\"Design\",\"description\":\"Tools\"}")).get("description").asText());
		assertTrue(data(alice.get(applet + "/base?access=true")).get("manageable").asBoolean());
		// The D- prefix set here is what bob later sees as the number D-1 of the first document.
		data(alice.send("PUT", applet + "/listview", "{\"columns\":[\"title\",\"amount\"],\"visibleColumns\":[\"title\"],\"docNoPrefix\":\"D-\"}"));
		data(alice.send("PUT", applet + "/listview/columns/order", "{\"columns\":[\"amount\",\"title\"]}"));
		assertEquals("amount", data(alice.get(applet + "/listview")).get("columns").get(0).asText());
		// The subform names the unknown cid nope, which is dropped, so its fields hold only title.
		long subFormId = data(alice.post(applet + "/subform", "{\"name\":\"Short\",\"fields\":[{\"cid\":\"title\"},{\"cid\":\"nope\"}]}")).get("id").asLong();
		assertEquals(1, data(alice.get(applet + "/fields/" + subFormId)).size());
		// Two forms: the main form and the subform just made.
		assertEquals(2, data(alice.get(applet + "/accessible/form/list")).size());
		// The chart view offers status, kind and due in that order; neither title nor amount is
		// among them.
		assertEquals("[status, kind, due]", data(alice.get(applet + "/chartview")).findValuesAsText("cid").toString());
		assertEquals("Doing", data(alice.get(applet + "/status/2")).get("name").asText());
		// A transition to the unknown status 9 is expected to make the process save fail with 400.
		assertEquals(400, alice.send("PUT", applet + "/process", "{\"statuses\":[{\"id\":1,\"name\":\"Open\"}],\"transitions\":[{\"name\":\"Go\",\"fromStatusId\":1,\"toStatusId\":9}]}").status);
		// The third field is kind, whose two options are listed when p=true is given.
		assertEquals(2, data(alice.get(applet + "/fields?p=true")).get(2).get("options").size());
		// With dp=true, six entries are expected, two more than the four form fields.
		assertEquals(6, data(alice.get(applet + "/accessible/fields?dp=true")).size());
		assertEquals("amount", data(alice.get(applet + "/card/fields")).get(0).get("cid").asText());
		data(alice.send("PUT", applet + "/basefilters", "{\"defaultFilterId\":7}"));
		assertEquals(7, data(alice.get(applet + "/basefilters")).get("defaultFilterId").asInt());

		long docId = doc(appletId, "{\"title\":\"chair\",\"amount\":80}");
		assertEquals(403, bob.get(applet + "/docs/" + docId).status);
		// One request both makes bob a reader and sets the base filter.
		data(alice.send("PUT", applet + "/settings/share", "{\"share\":{\"readerIds\":[3]},\"baseFilter\":{\"defaultFilterId\":7}}"));
		// Blinding amount hides it from bob's read of the document but not from alice's.
		data(alice.post(applet + "/blind", "{\"cids\":[\"amount\"]}"));
		JsonNode seen = data(bob.get(applet + "/docs/" + docId));
		assertEquals("D-1", seen.get("docNo").asText());
		assertFalse(seen.get("values").has("amount"));
		assertTrue(data(alice.get(applet + "/docs/" + docId)).get("values").has("amount"));
		// A reader may read but not create, so bob's post is expected to be refused with 403.
		assertEquals(403, bob.post(applet + "/docs", "{\"values\":{\"title\":\"desk\"}}").status);
		assertEquals(3, data(alice.get(applet + "/share")).get("readerIds").get(0).asInt());
	}

	@Test
	public void foldersOfApplets() throws Exception {
		long appletId = applet("Foldered");
		long folderId = data(alice.post(api("/works/folders"), "{\"name\":\"Team\"}")).get("id").asLong();
		// Moving the applet into the folder takes it out of the root list, and deleting the folder
		// puts it back there.
		data(alice.send("PUT", api("/works/folders/move"), "{\"folderId\":" + folderId + ",\"appletIds\":[" + appletId + "]}"));
		assertEquals(appletId, data(alice.get(api("/works/folders/" + folderId + "/applets"))).get(0).get("id").asLong());
		assertFalse(data(alice.get(api("/works/folders/root"))).toString().contains("Foldered"));
		assertEquals("Crew", data(alice.send("PUT", api("/works/folders/" + folderId), "{\"name\":\"Crew\"}")).get("name").asText());
		assertTrue(data(alice.get(api("/works/folders?orderBy=accessedAt"))).toString().contains("Crew"));
		// bob gets 404, not 403, on the applets of alice's folder.
		assertEquals(404, bob.get(api("/works/folders/" + folderId + "/applets")).status);
		data(alice.send("DELETE", api("/works/folders/" + folderId), null));
		assertTrue(data(alice.get(api("/works/folders/root"))).toString().contains("Foldered"));
	}

	@Test
	public void documentsAlongTheProcess() throws Exception {
		long appletId = applet("Orders");
		String docs = api("/works/applets/" + appletId + "/docs");
		// amount is sent as the text 250.5 and is expected back as the number 250.5.
		JsonNode created = data(alice.post(docs, "{\"values\":{\"title\":\"monitor\",\"amount\":\"250.5\",\"kind\":\"Hardware\",\"due\":\"2026-04-01\"},"
				+ "\"attaches\":[" + upload("quote.txt", "Quote 250.50") + "]}"));
		long docId = created.get("id").asLong();
		assertEquals("Open", created.get("status").get("name").asText());
		assertEquals(250.5, created.get("values").get("amount").asDouble(), 0);
		String doc = docs + "/" + docId;
		assertEquals("Quote 250.50", alice.get(doc + "/download/" + created.get("attaches").get(0).get("id").asLong()).body);

		// values are checked against their fields
		for (String wrong : new String[] {"{\"title\":\"x\",\"amount\":\"many\"}", "{\"title\":\"x\",\"kind\":\"Food\"}", "{\"title\":\"x\",\"due\":\"soon\"}",
				"{\"amount\":1}", "{\"title\":\"x\",\"color\":\"red\"}"}) {
			// Five bodies, each expected to fail with 400: text in a number field, an option
			// outside the select, a date that is not a date, no required title, and an unknown
			// cid. The body itself is the assertion message.
			assertEquals(wrong, 400, alice.post(docs, "{\"values\":" + wrong + "}").status);
		}
		// The full update sets title and amount. The values update that follows changes only kind,
		// and the read after it still shows the new title.
		data(alice.send("PUT", doc, "{\"values\":{\"title\":\"monitor 27\",\"amount\":260}}"));
		assertEquals("Software", data(alice.send("PUT", doc + "/values", "{\"values\":{\"kind\":\"Software\"}}")).get("values").get("kind").asText());
		assertEquals("monitor 27", data(alice.get(doc)).get("values").get("title").asText());

		// From Open the only action is Start; Finish, id 2, starts from Doing, so taking it now is
		// expected to fail with 400.
		assertEquals("Start", data(alice.get(doc + "/actions")).get(0).get("name").asText());
		assertEquals(400, alice.send("PUT", doc + "/actions/2", null).status);
		assertEquals("Doing", data(alice.send("PUT", doc + "/actions/1", null)).get("status").get("name").asText());
		JsonNode logs = data(alice.get(doc + "/logs?mainForm=true"));
		assertEquals("status Open > Doing", logs.get(0).get("message").asText());
		// Four log entries are expected, one for each write so far: the create, the two updates
		// and the status change, with the status change listed first.
		assertEquals(4, logs.size());

		// Creating with fromDocId copies the source's values, and the body's amount overrides one
		// of them; the copy starts again at Open.
		JsonNode copy = data(alice.post(docs + "?fromDocId=" + docId, "{\"values\":{\"amount\":1}}"));
		assertEquals("monitor 27", copy.get("values").get("title").asText());
		assertEquals("Open", copy.get("status").get("name").asText());
		// Deleting takes the ids in the request body rather than in the path.
		data(alice.send("DELETE", docs, "{\"ids\":[" + docId + "]}"));
		assertEquals(404, alice.get(doc).status);
	}

	@Test
	public void listSearchAndScoreDocuments() throws Exception {
		long appletId = appletWithDocs("Listed");
		String docs = api("/works/applets/" + appletId + "/docs");
		// Read raw so that the page total beside data can be checked.
		JsonNode all = JSON.readTree(alice.get(docs).body);
		assertEquals(3, all.get("page").get("total").asInt());
		// With no sort given, editor, the last of the three documents made, comes first.
		assertEquals("editor", all.get("data").get(0).get("values").get("title").asText());
		// Ascending by amount, editor's 50 comes before 300 and 1200.
		assertEquals("editor", data(alice.get(docs + "?property=amount&direction=asc")).get(0).get("values").get("title").asText());
		assertEquals("printer", data(alice.get(docs + "?q=printer")).get(0).get("values").get("title").asText());
		// kind:Hardware matches printer and laptop; adding the word laptop narrows the match to
		// one document.
		assertEquals(2, data(alice.get(docs + "?q=kind:Hardware")).size());
		assertEquals(1, data(alice.get(docs + "?q=kind:Hardware%20laptop")).size());
		assertEquals(0, data(alice.get(docs + "?q=submarine")).size());
		// ac=true adds activityCount, which is 0 because no activity has been posted.
		assertEquals(0, data(alice.get(docs + "?ac=true")).get(0).get("activityCount").asInt());
		assertEquals("laptop", data(alice.get(docs + "/score?q=laptop")).get(0).get("values").get("title").asText());
	}

	@Test
	public void activitiesAndComments() throws Exception {
		long appletId = applet("Talks");
		long docId = doc(appletId, "{\"title\":\"server\"}");
		String activities = api("/works/applets/" + appletId + "/docs/" + docId + "/activity");
		// The activity carries an attachment, which is then downloaded by the activity id and the
		// attachment id.
		JsonNode activity = data(alice.post(activities, "{\"content\":\"Ordered today\",\"attaches\":[" + upload("order.txt", "Order 7") + "]}"));
		long activityId = activity.get("id").asLong();
		assertEquals("Order 7", alice.get(api("/works/activity/" + activityId + "/download/" + activity.get("attaches").get(0).get("id").asLong())).body);
		assertEquals(1, data(alice.get(activities + "/count")).asInt());
		assertEquals(1, data(alice.get(activities + "/attach")).size());
		data(alice.send("PUT", activities + "/" + activityId, "{\"content\":\"Ordered yesterday\"}"));
		String comments = api("/works/activity/" + activityId + "/comment");
		long commentId = data(alice.post(comments, "{\"content\":\"Arrives Monday\"}")).get("id").asLong();
		// A comment made only of a space is expected to be refused with 400.
		assertEquals(400, alice.post(comments, "{\"content\":\" \"}").status);
		assertEquals("Arrives Monday", data(alice.get(comments)).get(0).get("content").asText());
		assertEquals(1, data(alice.get(activities)).get(0).get("commentCount").asInt());
		// yesterday appears only in the edited activity, and content=false leaves out document
		// values, so exactly one document is found. monday is found through the comment because
		// comments=true is set.
		assertEquals(1, data(alice.get(api("/search/works?keyword=yesterday&activityContents=true&content=false"))).get("docs").size());
		assertEquals(1, data(alice.get(api("/search/works?keyword=monday&comments=true"))).get("docs").size());
		data(alice.send("PUT", api("/works/applets/" + appletId + "/share"), "{\"readerIds\":[3]}"));
		// As a reader, bob may not edit alice's comment.
		assertEquals(403, bob.send("PUT", comments + "/" + commentId, "{\"content\":\"No\"}").status);
		data(alice.send("DELETE", comments + "/" + commentId, null));
		data(alice.send("DELETE", activities + "/" + activityId, null));
		assertEquals(0, data(alice.get(activities)).size());
	}

	@Test
	public void personalGanttAndCalendarViews() throws Exception {
		long appletId = appletWithDocs("Planned");
		String applet = api("/works/applets/" + appletId);
		long laptop = data(alice.get(applet + "/docs?q=laptop")).get(0).get("id").asLong();
		// A personal list view that keeps its own column list and the query kind:Hardware.
		long viewId = data(alice.post(applet + "/listview/my", "{\"appletId\":" + appletId + ",\"name\":\"Mine\",\"columns\":[\"title\"],\"query\":\"kind:Hardware\"}"))
				.get("id").asLong();
		data(alice.send("PUT", applet + "/listview/my/" + viewId + "/columns/visible", "{\"columns\":[\"title\"]}"));
		assertEquals("[\"title\"]", data(alice.get(applet + "/listview/my")).get(0).get("visibleColumns").toString());

		// Start and end both come from due, so each node spans the single due date.
		data(alice.post(applet + "/ganttview", "{\"name\":\"Plan\",\"startCid\":\"due\",\"endCid\":\"due\",\"titleCid\":\"title\"}"));
		long groupId = data(alice.post(applet + "/ganttview/group", "{\"name\":\"March\"}")).get("id").asLong();
		data(alice.post(applet + "/ganttview/doc/" + laptop, null));
		// The laptop's node is moved under the group; the group's first child is checked below.
		data(alice.send("PUT", applet + "/ganttview/node/move", "{\"docId\":" + laptop + ",\"parentId\":" + groupId + "}"));
		// Moving the group under itself is expected to be refused with 400.
		assertEquals(400, alice.send("PUT", applet + "/ganttview/node/move", "{\"nodeId\":" + groupId + ",\"parentId\":" + groupId + "}").status);
		JsonNode group = data(alice.get(applet + "/ganttview/nodes")).get("nodes").get(0);
		assertEquals("laptop", group.get("children").get(0).get("name").asText());
		assertEquals("2026-03-10", group.get("children").get(0).get("start").asText());
		assertEquals("Roadmap", data(alice.send("PUT", applet + "/ganttview/rename", "{\"str\":\"Roadmap\"}")).get("name").asText());
		// An empty name is expected to be refused with 400.
		assertEquals(400, alice.send("PUT", applet + "/ganttview/rename", "{\"str\":\"\"}").status);

		// The calendar, card, table and report paths use applet in the singular, unlike the rest
		// of the API.
		String calendar = api("/works/applet/" + appletId + "/calendarview");
		data(alice.send("PUT", calendar, "{\"name\":\"Dues\"}"));
		data(alice.send("PUT", calendar + "/periods", "[{\"name\":\"Due\",\"startCid\":\"due\",\"color\":\"red\"}]"));
		long periodId = data(alice.get(calendar + "/periods")).get(0).get("id").asLong();
		// periodIds%5B%5D is the encoded periodIds[]. The time window holds the laptop's due date
		// but not the printer's, so the laptop is the first event.
		String events = calendar + "/event?periodIds%5B%5D=" + periodId + "&timeMin=2026-03-05&timeMax=2026-03-31";
		assertEquals(laptop, data(alice.get(events)).get(0).get("docId").asLong());
		// Moving the laptop's event past timeMax leaves the window empty.
		data(alice.send("PUT", calendar + "/event/move?docId=" + laptop + "&periodId=" + periodId + "&startTime=2026-04-02&endTime=2026-04-02", null));
		assertEquals(0, data(alice.get(events)).size());
		assertEquals("Dues", data(alice.get(calendar)).get("name").asText());
	}

	@Test
	public void statisticsCardsAndDataTables() throws Exception {
		long appletId = appletWithDocs("Counted");
		String applet = api("/works/applets/" + appletId);
		// Without aggMethod, value is a count per group: Hardware has 2, from printer and laptop,
		// and Software has 1, from editor.
		JsonNode byKind = data(alice.get(applet + "/stats?groupByCid=kind&aggCid=amount"));
		assertEquals("Hardware", byKind.get(0).get("group").asText());
		assertEquals(2, byKind.get(0).get("value").asInt());
		assertEquals(1, byKind.get(1).get("value").asInt());
		// SUM over all three documents: 300 + 1200 + 50 = 1550.
		assertEquals(1550, data(alice.get(applet + "/stats?aggCid=amount&aggMethod=SUM")).get(0).get("value").asInt());
		// The largest monthly maximum is the laptop's 1200; editor has no due date.
		assertEquals(1200, data(alice.get(applet + "/stats?groupByCid=due&rangeOption=MONTH&aggCid=amount&aggMethod=MAX&sort=VALUE&direction=DESC")).get(0).get("value").asInt());
		JsonNode component = data(alice.get(applet + "/component/stats?aggCid=amount"));
		assertEquals(1550, component.get("sum").asInt());
		// The minimum is editor's 50.
		assertEquals(50, component.get("min").asInt());

		long laptop = data(alice.get(applet + "/docs?q=laptop")).get(0).get("id").asLong();
		// Action 1, Start, and then action 2, Finish, take the laptop from Open through Doing to
		// Done.
		data(alice.send("PUT", applet + "/docs/" + laptop + "/actions/1", null));
		data(alice.send("PUT", applet + "/docs/" + laptop + "/actions/2", null));
		JsonNode card = data(alice.get(api("/works/applet/" + appletId + "/card?cid=amount&title=Spent")));
		// value sums every amount, giving 1550; compareValue is expected to be 1200, the amount of
		// the laptop, the only document in Done.
		assertEquals(1550, card.get("value").asInt());
		assertEquals(1200, card.get("compareValue").asInt());
		// Sums per kind in descending order, cut to one row, leave only Hardware: 300 + 1200 =
		// 1500.
		JsonNode table = data(alice.get(api("/works/applet/" + appletId + "/table?standardCid=kind&calculateCid=amount&aggMethod=SUM&direction=DESC&rowCount=1")));
		assertEquals(1, table.get("rows").size());
		assertEquals(1500, table.get("rows").get(0).get("value").asInt());
		// subQuery printer limits the sum to the printer document, which gives 300.
		assertEquals(300, data(alice.get(api("/works/applet/" + appletId + "/table?calculateCid=amount&aggMethod=SUM&subQuery=printer"))).get("rows").get(0)
				.get("value").asInt());
	}

	@Test
	public void reportsSharedAndMailed() throws Exception {
		long appletId = appletWithDocs("Reported");
		String reports = api("/works/applet/" + appletId + "/report");
		// The create answers with the new report's id as the data itself.
		long reportId = data(alice.post(reports + "/create", "{\"appletId\":" + appletId + ",\"name\":\"Spending\",\"content\":[{\"chart\":\"kind\"}]}")).asLong();
		// Mailing before the report is shared with anyone is expected to fail with 400.
		assertEquals(400, alice.post(reports + "/" + reportId + "/mail", null).status);
		data(alice.send("PUT", reports + "/" + reportId + "/settings/share", "{\"userIds\":[3]}"));
		JsonNode mail = data(alice.post(reports + "/" + reportId + "/mail", null));
		assertEquals("bob@example.com", mail.get("receivers").get(0).asText());
		// Waits up to 5000 ms for at least one message, then checks the last one received.
		assertTrue(mailServer.waitForIncomingEmail(5000, 1));
		MimeMessage received = mailServer.getReceivedMessages()[mailServer.getReceivedMessages().length - 1];
		assertEquals("Report: Spending", received.getSubject());

		data(alice.post(reports + "/" + reportId + "/favorites", null));
		assertTrue(data(alice.get(api("/works/applet/" + appletId + "/reports"))).get(0).get("favorite").asBoolean());
		data(alice.post(reports + "/" + reportId + "/copy", null));
		assertEquals(2, data(alice.get(api("/works/applet/" + appletId + "/reports"))).size());
		data(alice.send("PUT", api("/works/applets/" + appletId + "/share"), "{\"readerIds\":[3]}"));
		// bob sees one of alice's two reports, so the copy is expected not to carry the original's
		// share.
		assertEquals(1, data(bob.get(api("/works/applet/" + appletId + "/reports"))).size());
		assertEquals("kind", data(bob.get(reports + "/" + reportId)).get("content").get(0).get("chart").asText());
		// Reading a shared report is allowed to bob, but changing it is refused with 403.
		assertEquals(403, bob.send("PUT", reports + "/" + reportId, "{\"id\":" + reportId + ",\"appletId\":" + appletId + ",\"name\":\"Mine\"}").status);
		data(alice.send("DELETE", reports + "/" + reportId, null));
		assertEquals(404, bob.get(reports + "/" + reportId).status);
	}

	@Test
	public void filtersMineBaseAndShared() throws Exception {
		long appletId = appletWithDocs("Filtered");
		String filters = api("/works/applets/" + appletId + "/filters");
		data(alice.send("PUT", api("/works/applets/" + appletId + "/share"), "{\"readerIds\":[3]}"));
		// shared true is what lets bob list this filter among the others.
		JsonNode mine = data(alice.post(filters + "/mine", "{\"name\":\"Hardware\",\"query\":\"kind:Hardware\",\"shared\":true}"));
		// The saved query text is passed straight as q, and the two Hardware documents are
		// expected.
		assertEquals(2, data(alice.get(api("/works/applets/" + appletId + "/docs?q=" + mine.get("query").asText()))).size());
		long second = data(alice.post(filters + "/mine", "{\"name\":\"Cheap\",\"query\":\"editor\"}")).get("id").asLong();
		// Saving the order second, mine makes Cheap the first of alice's filters.
		data(alice.send("PUT", filters + "/mine", "{\"ids\":[" + second + "," + mine.get("id").asLong() + "]}"));
		assertEquals("Cheap", data(alice.get(filters + "/mine")).get(0).get("name").asText());
		data(alice.post(filters + "/base", "{\"name\":\"All\",\"query\":\"\"}"));
		// bob, a reader, may not add a base filter but does see alice's.
		assertEquals(403, bob.post(filters + "/base", "{\"name\":\"Bob's\"}").status);
		assertEquals("All", data(bob.get(filters + "/base")).get(0).get("name").asText());
		assertEquals("Hardware", data(bob.get(filters + "/others")).get(0).get("name").asText());
		// bob gets 404 on alice's unshared filter.
		assertEquals(404, bob.get(filters + "/mine/" + second).status);
		data(alice.send("DELETE", filters + "/mine/" + second, null));
		assertEquals(1, data(alice.get(filters + "/mine")).size());
	}

	@Test
	public void linkedAppletsAndTheirDocuments() throws Exception {
		long producer = appletWithDocs("Suppliers");
		long printer = data(alice.get(api("/works/applets/" + producer + "/docs?q=printer"))).get(0).get("id").asLong();
		long consumer = data(alice.post(api("/works/applets"), "{\"name\":\"Deliveries\"}")).get("id").asLong();
		// item is an applet-type field that points at the producer applet; its value is a list of
		// producer document ids.
		data(alice.send("PUT", api("/works/applets/" + consumer + "/form"),
				"{\"fields\":[{\"cid\":\"what\",\"name\":\"What\",\"type\":\"text\"},{\"cid\":\"item\",\"name\":\"Item\",\"type\":\"applet\",\"appletId\":" + producer + "}]}"));
		String consumerApi = api("/works/applets/" + consumer);
		// An item id the test takes not to exist is expected to make the create fail with 400.
		assertEquals(400, alice.post(consumerApi + "/docs", "{\"values\":{\"item\":[" + (printer + 1000) + "]}}").status);
		doc(consumer, "{\"what\":\"box\",\"item\":[" + printer + "]}");
		// Reading the producer's document through the consumer answers 404 until the producer
		// opens its integration.
		assertEquals(404, alice.get(consumerApi + "/producer/" + producer + "/doc/" + printer).status);
		// Opening exposes only title, so amount is missing from the document as the consumer sees
		// it.
		data(alice.send("PUT", api("/works/applets/" + producer + "/integration"), "{\"open\":true,\"fieldCids\":[\"title\"]}"));

		JsonNode seen = data(alice.get(consumerApi + "/producer/" + producer + "/doc/" + printer));
		assertEquals("printer", seen.get("values").get("title").asText());
		assertFalse(seen.get("values").has("amount"));
		assertEquals(3, data(alice.get(consumerApi + "/producer/" + producer + "/docs")).size());
		assertEquals("What", data(alice.get(consumerApi + "/fields")).get(0).get("name").asText());
		assertEquals("Title", data(alice.get(consumerApi + "/producers/fields")).get(0).get("name").asText());
		assertEquals(producer, data(alice.get(consumerApi + "/fields/item/integration")).get(0).get("id").asLong());
		assertEquals(consumer, data(alice.get(api("/works/applets/" + producer + "/consumers"))).get(0).get("id").asLong());
		// The printer is referenced by exactly one consumer document, box.
		assertEquals(1, data(alice.get(api("/works/applets/" + producer + "/doc/" + printer + "/consumers"))).get(0).get("docCount").asInt());
		assertEquals("box", data(alice.get(api("/works/applets/" + producer + "/consumer/" + consumer + "/docs"))).get(0).get("values").get("what").asText());

		// The mapping fills what from title, so a consumer document created from the printer gets
		// what set to printer.
		data(alice.send("PUT", api("/works/applets/" + producer + "/mapping/" + consumer), "{\"mappings\":{\"what\":\"title\"}}"));
		assertEquals("printer", data(alice.post(consumerApi + "/docs?fromDocId=" + printer, "{\"values\":{}}")).get("values").get("what").asText());
	}

	@Test
	public void csvExportAndImportAndTemplates() throws Exception {
		long appletId = appletWithDocs("Shipped");
		String docs = api("/works/applets/" + appletId + "/docs");
		String csv = alice.get(docs + "/csv?q=").body;
		// The CSV starts with a byte order mark, the form's field names and CRLF line ends; editor
		// comes first, and its empty due leaves a trailing comma.
		assertTrue(csv, csv.startsWith("\uFEFFTitle,Amount,Kind,Due\r\neditor,50,Software,\r\n"));
		long exportId = data(alice.post(docs + "/export", "{\"q\":\"Hardware\"}")).get("id").asLong();
		assertEquals("DONE", data(alice.get(docs + "/export")).get(0).get("status").asText());
		// Splitting on CRLF drops the trailing empty piece, so 3 means the header plus the two
		// documents that match Hardware.
		assertEquals(3, alice.get(docs + "/export/" + exportId + "/download").body.split("\r\n").length);

		String file = upload("in.csv", "Kind,Title,Amount\nHardware,mouse,20\nFood,apple,1\nSoftware,compiler,900\n");
		assertEquals("[\"line 3: Kind: Food is not a select value (not one of [Hardware, Software])\"]",
				JSON.readTree(alice.post(docs + "/import/csv/verify", file).body).get("errors").toString());
		data(alice.post(docs + "/import/csv", file));
		JsonNode job = data(alice.get(docs + "/import/csv"));
		// mouse and compiler are imported; the Food row fails and is listed in the result file
		// with its message.
		assertEquals(2, job.get("successCount").asInt());
		assertEquals(1, job.get("failCount").asInt());
		String result = alice.get(docs + "/import/csv/result").body;
		assertTrue(result, result.contains("apple,1,Food,,\"Kind: Food is not a select value"));
		// 3 + 2 imported = 5 documents.
		assertEquals(5, data(alice.get(docs)).size());

		// The exported applet JSON is used twice below, once as a template file and once as an
		// applet file.
		Reply exported = alice.get(api("/works/applets/" + appletId + "/export"));
		assertTrue(exported.body, exported.body.contains("\"form\""));
		String template = upload("shipped.json", exported.body);
		long templateId = data(alice.post(api("/works/templates/import"), template)).get("id").asLong();
		// An imported template starts as PRIVATE and stays hidden from bob until it is set to
		// PUBLIC.
		assertEquals("PRIVATE", data(alice.get(api("/works/templates/" + templateId + "/base"))).get("publicConfig").asText());
		assertEquals(1, JSON.readTree(alice.get(api("/works/templates/import")).body).get("data").size());
		assertFalse(data(bob.get(api("/works/templates"))).toString().contains("Shipped"));
		data(alice.send("PUT", api("/works/templates/" + templateId + "/public/PUBLIC"), null));
		assertTrue(data(bob.get(api("/works/templates"))).toString().contains("Shipped"));
		// bob builds an applet from the public template and gets all four fields.
		long fromTemplate = data(bob.post(api("/works/applets"), "{\"templateId\":" + templateId + ",\"name\":\"Bob's shipments\"}")).get("id").asLong();
		assertEquals(4, data(bob.get(api("/works/applets/" + fromTemplate + "/form"))).get("fields").size());
		long fromFile = data(alice.post(api("/works/applets/file"), upload("again.json", exported.body)))
				.get("id").asLong();
		assertEquals("Shipped", data(alice.get(api("/works/applets/" + fromFile + "/base"))).get("name").asText());
		data(alice.send("DELETE", api("/works/templates/" + templateId), null));
		// Deleting the template removes it from bob's list.
		assertFalse(data(bob.get(api("/works/templates"))).toString().contains("Shipped"));
	}

	@Test
	public void unifiedSearchOfTheAppletsAUserReads() throws Exception {
		long appletId = appletWithDocs("Unified");
		doc(appletId, "{\"title\":\"scanner unifiedword\"}");
		JsonNode found = data(alice.get(api("/search/works?keyword=unifiedword")));
		// unifiedword appears in only one document, so total is 1.
		assertEquals(1, found.get("pageInfo").get("total").asInt());
		assertEquals("scanner unifiedword", found.get("docs").get(0).get("values").get("title").asText());
		// The applet name and author name filters still match that one document.
		assertEquals(1, data(alice.get(api("/search/works?keyword=unifiedword&appletName=Unified&authorName=Alice"))).get("docs").size());
		// Without a share, bob finds nothing.
		assertEquals(0, data(bob.get(api("/search/works?keyword=unifiedword"))).get("docs").size());
		// An empty keyword is expected to be refused with 400.
		assertEquals(400, alice.get(api("/search/works?keyword=")).status);
	}

	@Test
	public void openApiTokenOfAnApplet() throws Exception {
		long appletId = applet("Exposed");
		String openApi = api("/works/applets/" + appletId + "/openapi");
		JsonNode token = data(alice.post(openApi + "/token?expireDate=2030-01-31", null));
		// Three dot-separated segments of word characters and hyphens, the shape of a compact JWT.
		assertTrue(token.get("token").asText().matches("[\\w-]+\\.[\\w-]+\\.[\\w-]+"));
		data(alice.send("PUT", openApi, "{\"use\":true}"));
		JsonNode config = data(alice.get(openApi));
		assertTrue(config.get("use").asBoolean());
		// The config returns the same token and expiry that the token request set.
		assertEquals(token.get("token").asText(), config.get("token").asText());
		assertEquals("2030-01-31", config.get("expireDate").asText());
		// An expireDate that is not a date is expected to be refused with 400.
		assertEquals(400, alice.post(openApi + "/token?expireDate=someday", null).status);
		data(alice.send("PUT", api("/works/applets/" + appletId + "/share"), "{\"writerIds\":[3]}"));
		// Being a writer is not enough to issue a token, so bob is expected to get 403.
		assertEquals(403, bob.post(openApi + "/token?expireDate=2030-01-31", null).status);
	}
}
