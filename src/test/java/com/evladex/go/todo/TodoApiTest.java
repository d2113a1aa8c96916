package com.evladex.go.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Todo boards through the API: boards, categories and items, moves guarded against duplicates,
 * checklists, comments, members, labels and due dates, attachments, and the search index with the
 * admin's full import.
 */
public class TodoApiTest {

	/**
	 * One ObjectMapper parses every reply body.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	private static Http alice;
	/** The program's attachment folder (the default when another test started it). */
	private static String attachDir;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The folders can only be chosen before the server starts; if another class started it,
		// the properties stay unset and attachDir falls back to data/attach.
		if (System.getProperty("go.attach.dir") == null && !started()) {
			System.setProperty("go.attach.dir", Files.createTempDirectory("go-attach").toString());
			System.setProperty("go.search.dir", Files.createTempDirectory("go-search").toString());
		}
		GoServer.start();
		// The default here must match the one the server uses when the property is unset.
		attachDir = System.getProperty("go.attach.dir", "data/attach");
		// an index left in a default folder by an earlier run is made to match this database
		fullImport();
		alice = signIn("alice", "alice-pass-1");
	}

	/** Whether another test class started the program already (with the default folders). */
	private static boolean started() {
		try {
			// A NullPointerException from userUrl is taken to mean the server is not running yet.
			GoServer.userUrl("/");
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	private static Http signIn(String user, String password) throws IOException {
		Http http = new Http();
		// Every login goes to companyId 1; the values are concatenated into JSON, so they must not
		// contain quotes.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), login(user, password)).status);
		return http;
	}

	private static String login(String user, String password) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}";
	}

	private static JsonNode data(Reply reply) throws IOException {
		assertEquals(reply.body, 200, reply.status);
		// Passing the body as the message makes a failed status check show the server's reply.
		return JSON.readTree(reply.body).get("data");
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/** A board of alice with bob as member, categories "Doing" and "Done", and items in Doing. */
	private static long[] board(String title, String... items) throws IOException {
		// memberIds [3] adds bob; the owner counts as a member too, which is why the board test
		// expects two members.
		long todoId = data(alice.post(api("/todo"), "{\"title\":\"" + title + "\",\"memberIds\":[3]}")).get("id").asLong();
		long doing = data(alice.post(api("/todo/" + todoId + "/category"), "{\"title\":\"Doing\"}")).get("id").asLong();
		long done = data(alice.post(api("/todo/" + todoId + "/category"), "{\"title\":\"Done\"}")).get("id").asLong();
		// The layout is ids[0] for the board, ids[1] for Doing, ids[2] for Done and ids[3] onward
		// for the items in order, so three items give length 6.
		long[] ids = new long[3 + items.length];
		ids[0] = todoId;
		ids[1] = doing;
		ids[2] = done;
		for (int i = 0; i < items.length; i++) {
			ids[3 + i] = data(alice.post(api("/todo/" + todoId + "/item"), "{\"title\":\"" + items[i] + "\",\"todoCategoryId\":" + doing + "}"))
					.get("id").asLong();
		}
		return ids;
	}

	@Test
	public void boardWithTwoCategoriesAndThreeItems() throws Exception {
		long[] ids = board("Release plan", "Write notes", "Build package", "Tag version");
		JsonNode todo = data(alice.get(api("/todo/" + ids[0])));
		assertEquals("Release plan", todo.get("title").asText());
		assertEquals(2, todo.get("categories").size());
		// The board already holds six labels, although this test creates none.
		assertEquals(6, todo.get("labels").size());
		assertEquals(2, todo.get("members").size());

		JsonNode items = data(alice.post(api("/todo/" + ids[0] + "/item/list"), "{}"));
		assertEquals(3, items.size());
		assertEquals("Write notes", items.get(0).get("title").asText());
		assertEquals("Tag version", items.get(2).get("title").asText());
		String reorder = api("/todo/" + ids[0] + "/category/move");
		// A reorder that names only one of the two categories is refused; naming both puts Done
		// first.
		assertEquals(400, alice.send("PUT", reorder, "{\"ids\":[" + ids[2] + "]}").status);
		assertEquals("Done", data(alice.send("PUT", reorder, "{\"ids\":[" + ids[2] + "," + ids[1] + "]}")).get(0).get("title").asText());
		// bob is a member and reads it; the admin is not, and the board is not public
		assertEquals(200, signIn("bob", "bob-pass-1").get(api("/todo/" + ids[0])).status);
		// admin is neither a member nor looking at a public board.
		assertEquals(403, signIn("admin", "admin-pass-1").get(api("/todo/" + ids[0])).status);
	}

	@Test
	public void favouritesListsAndOwnerChange() throws Exception {
		long first = board("Hiring")[0];
		long second = board("Budget")[0];
		data(alice.send("PUT", api("/todo/" + first + "/favorite/add"), null));
		data(alice.send("PUT", api("/todo/" + second + "/favorite/add"), null));
		// The move must name every favourite: both ids reorder the list, while one id alone gives
		// 400.
		data(alice.send("PUT", api("/todo/favorite/move"), "{\"ids\":[" + second + "," + first + "]}"));
		JsonNode favorites = data(alice.get(api("/todo/favorite")));
		assertEquals("Budget", favorites.get(0).get("title").asText());
		assertTrue(favorites.get(0).get("favorite").asBoolean());
		assertEquals(400, alice.send("PUT", api("/todo/favorite/move"), "{\"ids\":[" + first + "]}").status);

		// a public board of alice is listed as hers to bob too; only the owner hands it over
		data(alice.send("PUT", api("/todo/" + first), "{\"title\":\"Hiring\",\"publicFlag\":true}"));
		Http bob = signIn("bob", "bob-pass-1");
		// Member 2 is alice, so bob lists her public board.
		assertEquals(1, data(bob.get(api("/todo/pulbic/member/2"))).size());
		assertEquals(403, bob.send("PUT", api("/todo/" + first + "/owner/3"), null).status);
		assertEquals("Bob Lee", data(alice.send("PUT", api("/todo/" + first + "/owner/3"), null)).get("owner").get("name").asText());
		assertTrue(data(bob.get(api("/todo/my"))).size() >= 1);
		// After the handover, bob as owner may delete the board, and alice then gets 404.
		assertEquals(200, bob.send("DELETE", api("/todo/" + first), null).status);
		assertEquals(404, alice.get(api("/todo/" + first)).status);
	}

	@Test
	public void moveItemAndRefuseTheSameMoveSentTwiceAtOnce() throws Exception {
		long[] ids = board("Sprint", "First", "Second", "Third");
		String move = api("/todo/" + ids[0] + "/item/" + ids[3] + "/move");
		// First (ids[3]) goes to Done at sortOrder 0; Doing then starts with Second at sortOrder
		// 0, so the items left behind are renumbered.
		JsonNode moved = data(alice.send("PUT", move, "{\"todoCategoryId\":" + ids[2] + ",\"sortOrder\":0}"));
		assertEquals(ids[2], moved.get("todoCategoryId").asLong());
		assertEquals(0, moved.get("sortOrder").asInt());
		JsonNode doing = data(alice.post(api("/todo/" + ids[0] + "/item/list"), "{\"categoryIds\":[" + ids[1] + "]}"));
		assertEquals("Second", doing.get(0).get("title").asText());
		assertEquals(0, doing.get(0).get("sortOrder").asInt());

		// the burn-up counts the item in the last category as done; the board's history tells the move
		JsonNode today = data(alice.post(api("/todo/" + ids[0] + "/burnup"), "{}")).get(0);
		// Of 3 items, the one in Done, the last category, counts as done.
		assertEquals(3, today.get("total").asInt());
		assertEquals(1, today.get("done").asInt());
		assertEquals("Alice Kim moved the item to Done.", data(alice.get(api("/todo/" + ids[0] + "/activity"))).get(0).get("message").asText());

		boolean refused = false;
		// The same move is sent eight times at once, for up to five rounds. Every reply must be
		// 200 or 400, and each round needs at least one success. The loop stops as soon as any 400
		// says the move is still being handled.
		for (int round = 0; round < 5 && !refused; round++) {
			List<Reply> replies = Http.atOnce(8, () -> alice.send("PUT", move, "{\"todoCategoryId\":" + ids[1] + "}"));
			for (Reply reply : replies) {
				assertTrue(reply.body, reply.status == 200 || reply.status == 400);
				refused |= reply.status == 400 && reply.body.contains("still being handled");
			}
			assertTrue(replies.stream().anyMatch(reply -> reply.status == 200));
		}
		assertTrue("no duplicate move was refused", refused);

		// a category of another board is refused
		long other = board("Other")[1];
		// Index 1 of the other board is its Doing category, which belongs to a different board.
		assertEquals(400, alice.send("PUT", move, "{\"todoCategoryId\":" + other + "}").status);
	}

	@Test
	public void checklistCommentMemberLabelAndDueDate() throws Exception {
		long[] ids = board("Office move", "Pack boxes");
		String item = api("/todo/" + ids[0] + "/item/" + ids[3]);
		// The checklist starts with Kitchen, and Lobby is added second and checked, so entries 0
		// and 1 are read that way below.
		JsonNode checklist = data(alice.post(item + "/checklist", "{\"title\":\"Rooms\",\"items\":[{\"content\":\"Kitchen\"}]}"));
		long checklistId = checklist.get("id").asLong();
		long entryId = data(alice.post(item + "/checklist/" + checklistId + "/item", "{\"content\":\"Lobby\"}")).get("id").asLong();
		data(alice.send("PUT", item + "/checklist/" + checklistId + "/item/" + entryId, "{\"content\":\"Lobby\",\"checked\":true}"));
		long commentId = data(alice.post(item + "/comment", "{\"content\":\"Boxes arrive Monday\"}")).get("id").asLong();
		assertEquals("Bob Lee", data(alice.post(item + "/member/3", null)).get("name").asText());
		// Takes the board's first label, renames it and attaches it to the item.
		long labelId = data(alice.get(api("/todo/" + ids[0]))).get("labels").get(0).get("id").asLong();
		data(alice.send("PUT", api("/todo/" + ids[0] + "/label/" + labelId), "{\"title\":\"Urgent\"}"));
		assertEquals("Urgent", data(alice.post(item + "/label/" + labelId, null)).get("title").asText());
		// The due date is sent in epoch milliseconds and read back unchanged.
		data(alice.send("PUT", item + "/duedate", "{\"dueDate\":1893456000000}"));

		JsonNode read = data(alice.get(item));
		assertEquals(1893456000000L, read.get("dueDate").asLong());
		assertEquals("Bob Lee", read.get("members").get(0).get("name").asText());
		assertEquals("Urgent", read.get("labels").get(0).get("title").asText());
		JsonNode entries = read.get("checklists").get(0).get("items");
		assertEquals("Kitchen", entries.get(0).get("content").asText());
		assertTrue(entries.get(1).get("checked").asBoolean());
		JsonNode comments = data(alice.get(item + "/comments"));
		assertEquals("Boxes arrive Monday", comments.get(0).get("content").asText());
		assertTrue(data(alice.get(item + "/timelines")).get(0).get("message").asText().startsWith("Alice Kim set the due date"));

		// only members change items, only its writer a comment; an assignee must be a member
		Http admin = signIn("admin", "admin-pass-1");
		assertEquals(403, admin.post(item + "/comment", "{\"content\":\"hello\"}").status);
		Http bob = signIn("bob", "bob-pass-1");
		assertEquals(403, bob.send("PUT", item + "/comment/" + commentId, "{\"content\":\"changed\"}").status);
		// User 1 is not a member of the board, so assigning them gives 400; a blank checklist
		// title also gives 400.
		assertEquals(400, alice.post(item + "/member/1", null).status);
		assertEquals(400, alice.post(item + "/checklist", "{\"title\":\" \"}").status);
	}

	@Test
	public void uploadDownloadAndDeleteAnAttachment() throws Exception {
		long[] ids = board("Paperwork", "Contract");
		String item = api("/todo/" + ids[0] + "/item/" + ids[3]);
		// The raw body is parsed here because an upload reply is not passed through data.
		JsonNode uploaded = JSON.readTree(upload(item + "/file", "terms.txt", "Payment within thirty days".getBytes(StandardCharsets.UTF_8)));
		long attachId = uploaded.get("data").get("id").asLong();
		assertEquals("terms.txt", uploaded.get("data").get("name").asText());

		Reply download = alice.get(item + "/download/" + attachId);
		assertEquals(200, download.status);
		assertEquals("Payment within thirty days", download.body);
		assertEquals(1, data(alice.get(item)).get("attaches").size());

		assertEquals(200, alice.send("DELETE", item + "/file/" + attachId, null).status);
		assertEquals(404, alice.get(item + "/download/" + attachId).status);
		assertEquals(0, data(alice.get(item)).get("attaches").size());

		// a file uploaded before to the temp folder (as the mobile app and the web folder do)
		Path temp = Paths.get(attachDir, "temp", "20260101", "a1b2" + System.nanoTime());
		Files.createDirectories(temp.getParent());
		Files.write(temp, "Signed copy".getBytes(StandardCharsets.UTF_8));
		JsonNode mobile = JSON.readTree(alice.post(item + "/files", "{\"hostId\":\"local\",\"filePath\":\"/20260101/" + temp.getFileName() + "\",\"fileName\":\"signed.txt\"}").body);
		assertEquals("Signed copy", alice.get(item + "/download/" + mobile.get("data").get("id").asLong()).body);
		// Attaching the file takes it out of the temp folder.
		assertFalse(Files.exists(temp));
		// A path that climbs out with .. is refused and adds nothing, so the count stays at 1.
		assertTrue(alice.post(item + "/files", "{\"filePath\":\"/../../etc/passwd\",\"fileName\":\"p.txt\"}").status >= 400);
		assertEquals(1, data(alice.get(item)).get("attaches").size());

		// upload asserts HTTP 200, yet the body carries code "400", so an empty file is refused
		// inside the reply body.
		JsonNode empty = JSON.readTree(upload(item + "/file", "empty.txt", new byte[0]));
		assertEquals("400", empty.get("code").asText());
		assertTrue(empty.get("message").asText().contains("empty"));
	}

	@Test
	public void searchItemsThenRebuildTheIndexFromTheAdminSide() throws Exception {
		long[] ids = board("Garden", "Plant tulips", "Water roses");
		assertEquals(1, data(alice.get(api("/search/todo?keyword=tulips"))).size());
		assertEquals("Plant tulips", data(alice.get(api("/search/todo?keyword=tulips"))).get(0).get("title").asText());
		assertEquals(0, data(alice.get(api("/search/todo?keyword=cactus"))).size());
		assertEquals(1, data(alice.get(api("/search/todo?stype=detail&title=roses"))).size());
		// a user who may not read the board finds nothing in it
		assertEquals(0, data(signIn("admin", "admin-pass-1").get(api("/search/todo?keyword=tulips"))).size());

		// a row the program did not write is not in the index until the full import
		GoServer.execute("INSERT INTO go_todo_items (id, todoId, categoryId, title, sortOrder, creatorId, createdAt, updatedAt) VALUES (800, "
				+ ids[0] + ", " + ids[1] + ", 'Prune apple trees', 9, 2, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		// The directly inserted row is not found until the full import; afterwards both the new
		// and the old items are found.
		assertEquals(0, data(alice.get(api("/search/todo?keyword=apple"))).size());
		fullImport();
		assertEquals(1, data(alice.get(api("/search/todo?keyword=apple"))).size());
		assertEquals(1, data(alice.get(api("/search/todo?keyword=tulips"))).size());
	}

	/** The admin's full import of the todo index, on the admin side. */
	private static void fullImport() throws IOException {
		// Each call signs in a fresh admin session on the admin side.
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), login("admin", "admin-pass-1")).status);
		assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/search/todo/full-import")).status);
	}

	/** A multipart upload of one file as the field "file", in a session of alice; the reply body. */
	private static String upload(String url, String fileName, byte[] content) throws IOException {
		Reply reply = alice.upload("POST", url, fileName, content);
		assertEquals(200, reply.status);
		return reply.body;
	}
}
