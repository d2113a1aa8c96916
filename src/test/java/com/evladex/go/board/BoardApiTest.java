/*
 * Drives the user-side board API over HTTP as three users who sign in once per class and whose
 * sessions every test reuses. Each test makes fresh boards and posts through board() and post(),
 * acts as whichever user must be allowed or refused, and checks either the "data" of a 200 reply
 * through data() or a bare status code. Attachments never go through an upload call: upload()
 * writes the file to disk and returns the JSON that a post then cites. Two tests change
 * configuration rows directly and put them back in finally blocks.
 */
package com.evladex.go.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

/**
 * Boards on the user side: Engineering's boards (alice heads Engineering, bob is a member, fay is
 * not), posts with replies, comments, recommendations, readers and files, moves and copies, the
 * search index, favourites and subscriptions, the department's tree and the link preview.
 */
public class BoardApiTest {

	/**
	 * Shared by data() to parse every reply body.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * One session per user, set in startProgram and used by every test.
	 */
	private static Http alice;
	private static Http bob;
	private static Http fay;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The server has to be up before signIn, which asserts a 200 from its login endpoint.
		GoServer.start();
		alice = signIn("alice");
		bob = signIn("bob");
		fay = signIn("fay");
	}

	static Http signIn(String user) throws IOException {
		Http http = new Http();
		// The password is the user name plus "-pass-1", so "bob" signs in with "bob-pass-1". Any
		// refused sign-in fails the whole class.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}").status);
		return http;
	}

	static JsonNode data(Reply reply) throws IOException {
		// The body is the assertion message, so a failed call shows the server's answer. Jackson's
		// get returns null when the reply has no "data" member.
		assertEquals(reply.body, 200, reply.status);
		return JSON.readTree(reply.body).get("data");
	}

	static String api(String path) {
		// Prefixes "/api", so api("/board/7") becomes the user-side URL of "/api/board/7".
		return GoServer.userUrl("/api" + path);
	}

	/** A board of Engineering made by alice. */
	private static long board(String name, String type) throws IOException {
		// The name and type go into the JSON unescaped, so the names used here hold no quotes.
		return data(alice.post(api("/department/501/board"), "{\"name\":\"" + name + "\",\"deptId\":501,\"type\":\"" + type + "\"}")).get("id").asLong();
	}

	private static long post(long boardId, String title, String content, String attaches) throws IOException {
		// attaches is a comma-separated list of upload() results, or "" for none. It goes inside
		// the brackets as is, and so does HTML in the content.
		return data(alice.post(api("/board/" + boardId + "/post"), "{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"attaches\":["
				+ attaches + "]}")).get("id").asLong();
	}

	/** An attachment of a post: a file put in the upload folder as the upload would. */
	static String upload(String name, String content) throws IOException {
		// Paths.get throws if go.attach.dir is unset. nanoTime gives each call its own file name
		// inside a day folder under temp.
		Path file = Paths.get(System.getProperty("go.attach.dir"), "temp", "20260101", "b" + System.nanoTime());
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		// filePath is relative to the temp folder (day folder plus file name), not the path on
		// disk.
		return "{\"hostId\":\"local\",\"fileName\":\"" + name + "\",\"filePath\":\"/20260101/" + file.getFileName() + "\"}";
	}

	@Test
	public void departmentBoardIsReadByItsMembersOnlyAndNamedOnce() throws Exception {
		long id = board("Team notes", "CLASSIC");
		assertEquals("Team notes", data(bob.get(api("/board/" + id))).get("name").asText());
		assertEquals(403, fay.get(api("/board/" + id)).status);
		// Expects a name that differs only in case from an existing board to be refused.
		assertEquals(400, alice.post(api("/department/501/board"), "{\"name\":\"team notes\",\"deptId\":501}").status);
		// Expects explicit owners on a department board to be refused.
		assertEquals(400, alice.post(api("/department/501/board"), "{\"name\":\"Wrong\",\"deptId\":501,\"owners\":[{\"ownerId\":201}]}").status);
		assertEquals(403, fay.post(api("/department/501/board"), "{\"name\":\"Mine\",\"deptId\":501}").status);
		// only its managers change it; a closed board is read only; a deleted one is gone
		assertEquals(403, bob.send("PUT", api("/board/" + id), "{\"name\":\"Bob's\"}").status);
		// A single PUT renames the board and sets its headers, which the /header call then returns
		// to a member.
		assertEquals("Team diary", data(alice.send("PUT", api("/board/" + id), "{\"name\":\"Team diary\",\"headers\":[{\"name\":\"Idea\"}]}")).get("name").asText());
		assertEquals("Idea", data(bob.get(api("/board/" + id + "/header"))).get(0).get("name").asText());
		// Closing works on a list of ids. After it, even the board's manager cannot post (403).
		data(alice.send("PUT", api("/board/status/closed"), "{\"ids\":[" + id + "]}"));
		assertEquals(403, alice.post(api("/board/" + id + "/post"), "{\"title\":\"t\"}").status);
		// Deleting hides the board (404). Deleting it again through status/deleted removes the
		// row, which the database count confirms.
		data(alice.send("DELETE", api("/board/" + id), null));
		assertEquals(404, alice.get(api("/board/" + id)).status);
		data(alice.send("DELETE", api("/board/status/deleted"), "{\"ids\":[" + id + "]}"));
		assertEquals(0, Integer.parseInt(com.evladex.go.support.PartnerSupport.query("SELECT COUNT(*) FROM go_boards WHERE id = " + id)));
	}

	@Test
	public void postsWithRepliesCommentsRecommendationsAndReaders() throws Exception {
		long boardId = board("Release", "CLASSIC");
		// The content keeps its HTML markup, and the post carries one attachment.
		long first = post(boardId, "Plan", "Ship <b>friday</b>", upload("steps.txt", "build then tag"));
		post(boardId, "Retro", "What went well", "");
		long reply = data(bob.post(api("/board/" + boardId + "/post/" + first + "/reply"), "{\"title\":\"Re: Plan\",\"content\":\"ok\"}")).get("id").asLong();
		String comments = api("/board/" + boardId + "/post/" + first + "/comment");
		long comment = data(bob.post(comments, "{\"content\":\"Looks good\"}")).get("id").asLong();
		// A reply to a comment reports the first comment's id as its thread.
		assertEquals(comment, data(alice.post(comments + "/" + comment + "/reply", "{\"content\":\"Thanks\"}")).get("thread").asLong());
		// The comment and its reply are listed together, giving 2.
		assertEquals(2, data(alice.get(comments)).size());
		String recommend = api("/board/" + boardId + "/post/" + first + "/recommend");
		// Adding a recommendation raises the count to 1, and removing it lowers it back to 0.
		assertEquals(1, data(bob.post(recommend, null)).get("recommendCount").asInt());
		assertEquals(0, data(bob.send("DELETE", recommend, null)).get("recommendCount").asInt());

		// Sorting is by sortCriteria descending, then root descending, then thread code ascending.
		// That puts the newer root "Retro" at 0, "Plan" at 1 and bob's reply at 2 with depth 1.
		JsonNode classic = data(alice.get(api("/board/" + boardId + "/posts/classic?sorts=sortCriteria%20desc,threadRootCode%20desc,threadCode%20asc")));
		assertEquals("Retro", classic.get(0).get("title").asText());
		assertEquals(reply, classic.get(2).get("id").asLong());
		assertEquals(1, classic.get(2).get("depth").asInt());
		// The stream view lists all three posts, both roots and the reply, in one flat list.
		assertEquals(3, data(alice.get(api("/board/" + boardId + "/posts/stream?sorts=createdAt%20desc"))).size());
		Reply csv = alice.get(api("/board/" + boardId + "/posts/classic/download"));
		// Each CSV row holds the title followed by the writer's name.
		assertTrue(csv.body, csv.body.contains("Plan,Alice Kim"));

		// Bob's read is what makes him show up in the reader list checked below.
		JsonNode read = data(bob.get(api("/board/" + boardId + "/post/" + first)));
		assertEquals(2, read.get("commentCount").asInt());
		// The attachment's bytes come back as written by upload().
		assertEquals("build then tag", bob.get(api("/board/" + boardId + "/post/" + first + "/attaches/" + read.get("attaches").get(0).get("id").asLong())).body);
		assertEquals("Bob Lee", data(alice.get(api("/board/" + boardId + "/post/" + first + "/reader"))).get(0).get("name").asText());
		assertEquals("steps.txt", data(alice.get(api("/board/" + boardId + "/post/" + first + "/email"))).get("attaches").get(0).get("name").asText());

		// writers change their own posts; outsiders neither read nor comment; replies go five deep
		assertEquals(403, bob.send("PUT", api("/board/" + boardId + "/post/" + first), "{\"title\":\"Mine\"}").status);
		assertEquals(403, fay.post(comments, "{\"content\":\"hi\"}").status);
		// A comment made only of blanks is refused.
		assertEquals(400, bob.post(comments, "{\"content\":\" \"}").status);
		long parent = first;
		// Each reply goes under the previous one, reaching depths 1 to 5. A reply under the fifth
		// is refused.
		for (int depth = 1; depth <= 5; depth++) {
			parent = data(alice.post(api("/board/" + boardId + "/post/" + parent + "/reply"), "{\"title\":\"Re\"}")).get("id").asLong();
		}
		assertEquals(400, alice.post(api("/board/" + boardId + "/post/" + parent + "/reply"), "{\"title\":\"Re\"}").status);
		// Deleting the root also removes everything under it: the root, bob's reply and the five
		// chained replies make 7.
		assertEquals(7, data(alice.send("DELETE", api("/board/" + boardId + "/post"), "{\"ids\":[" + first + "]}")).size());
	}

	@Test
	public void aReplyMadeAfterADeletedOneKeepsItsOwnThread() throws Exception {
		long boardId = board("Threads", "CLASSIC");
		String replies = api("/board/" + boardId + "/post/" + post(boardId, "Topic", "", "") + "/reply");
		// Deleting R1, adding R3 and then deleting R2 checks that R3 survives the deletion of the
		// replies made before it.
		long first = data(bob.post(replies, "{\"title\":\"R1\"}")).get("id").asLong();
		long second = data(bob.post(replies, "{\"title\":\"R2\"}")).get("id").asLong();
		data(alice.send("DELETE", api("/board/" + boardId + "/post"), "{\"ids\":[" + first + "]}"));
		long third = data(bob.post(replies, "{\"title\":\"R3\"}")).get("id").asLong();
		data(alice.send("DELETE", api("/board/" + boardId + "/post"), "{\"ids\":[" + second + "]}"));
		assertEquals("R3", data(alice.get(api("/board/" + boardId + "/post/" + third))).get("title").asText());
	}

	@Test
	public void attachmentsOverTheLimitsAreRefused() throws Exception {
		// A STREAM board, unlike the CLASSIC boards of the other tests.
		long boardId = board("Files", "STREAM");
		StringBuilder many = new StringBuilder();
		// Builds 21 entries, comma separated after the first. A post carrying all of them is
		// expected to be refused.
		for (int i = 0; i <= 20; i++) {
			many.append(i == 0 ? "" : ",").append("{\"filePath\":\"/x\",\"fileName\":\"a.txt\"}");
		}
		String post = api("/board/" + boardId + "/post");
		assertEquals(400, alice.post(post, "{\"title\":\"many\",\"attaches\":[" + many + "]}").status);
		// Adds a system row listing "exe", after which a .exe attachment is refused. The finally
		// block removes the row even when the assertion fails.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('system_extension_config', '{\"used\":true,\"extensions\":[\"exe\"]}')");
		try {
			assertEquals(400, alice.post(post, "{\"title\":\"exe\",\"attaches\":[" + upload("tool.exe", "MZ") + "]}").status);
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'system_extension_config'");
		}
		// The finally block restores '30' in this company configuration row even when the
		// assertion fails.
		GoServer.execute("UPDATE go_company_configs SET configValue = '0' WHERE id = 551");
		try {
			assertEquals(400, alice.post(post, "{\"title\":\"big\",\"attaches\":[" + upload("big.txt", "x") + "]}").status);
		} finally {
			GoServer.execute("UPDATE go_company_configs SET configValue = '30' WHERE id = 551");
		}
	}

	@Test
	public void postsMoveToABoardOfTheSameTypeAndAreCopied() throws Exception {
		long source = board("Drafts", "CLASSIC");
		long target = board("Published", "CLASSIC");
		long stream = board("Chatter", "STREAM");
		long postId = post(source, "Draft one", "text", upload("d.txt", "draft"));
		long reply = data(alice.post(api("/board/" + source + "/post/" + postId + "/reply"), "{\"title\":\"Re\"}")).get("id").asLong();
		// Moving to the STREAM board is refused because the board types differ. Moving a reply on
		// its own is refused too.
		assertEquals(403, alice.send("PUT", api("/board/" + source + "/post/move/" + stream), "{\"ids\":[" + postId + "]}").status);
		assertEquals(403, alice.send("PUT", api("/board/" + source + "/post/move/" + target), "{\"ids\":[" + reply + "]}").status);
		// Moving the root takes its reply along, so 2 posts move.
		assertEquals(2, data(alice.send("PUT", api("/board/" + source + "/post/move/" + target), "{\"ids\":[" + postId + "]}")).size());
		assertEquals("Draft one", data(alice.get(api("/board/" + target + "/post/" + postId))).get("title").asText());
		// A copy may go to a board of another type. It gets a new id, and its attachment keeps the
		// same bytes.
		long copy = data(alice.post(api("/board/" + target + "/post/copy"), "{\"postIds\":[" + postId + "],\"boards\":[" + stream + "]}")).get(0).get("id").asLong();
		JsonNode copied = data(alice.get(api("/board/" + stream + "/post/" + copy)));
		assertEquals("draft", alice.get(api("/board/" + stream + "/post/" + copy + "/download/" + copied.get("attaches").get(0).get("id").asLong())).body);
		assertEquals(403, fay.post(api("/board/" + target + "/post/copy"), "{\"postIds\":[" + postId + "],\"boards\":[4001]}").status);
	}

	@Test
	public void searchFindsBodyAndAttachmentWordsOfReadableBoards() throws Exception {
		long boardId = board("Lab", "CLASSIC");
		post(boardId, "Measurements", "The pendulum swings", upload("log.txt", "oscilloscope readings"));
		// The search finds words from the post body and from the attachment's content.
		assertEquals(1, data(bob.get(api("/search/board?keyword=pendulum"))).size());
		assertEquals("Measurements", data(bob.get(api("/search/board?keyword=oscilloscope"))).get(0).get("title").asText());
		assertEquals(0, data(bob.get(api("/search/board?keyword=zeppelin"))).size());
		// The detailed search filters by attachment file name and writer.
		assertEquals(1, data(bob.get(api("/search/board?stype=detail&attachFileNames=log.txt&userName=alice"))).size());
		// A board fay cannot read gives her an empty result, not a 403.
		assertEquals(0, data(fay.get(api("/search/board?keyword=pendulum&boardIds=" + boardId))).size());
		// Title search on a board ignores case and does not look at the body.
		assertEquals(1, data(bob.get(api("/board/" + boardId + "/posts/classic/search?searchType=title&keyword=measurements"))).size());
		assertEquals(0, data(bob.get(api("/board/" + boardId + "/posts/classic/search?searchType=title&keyword=pendulum"))).size());
	}

	@Test
	public void favouritesAndSubscriptionsAreKeptOnce() throws Exception {
		long boardId = board("Watch", "CLASSIC");
		data(bob.post(api("/board/" + boardId + "/favorite"), null));
		// A second favourite of the same board is refused, and so is a second subscription below.
		assertEquals(400, bob.post(api("/board/" + boardId + "/favorite"), null).status);
		assertEquals("Watch", data(bob.get(api("/board/favorite?page=0&offset=10"))).get(0).get("name").asText());
		data(bob.post(api("/board/" + boardId + "/subscriber/3"), null));
		assertEquals(400, bob.post(api("/board/" + boardId + "/subscriber/3"), null).status);
		assertEquals(403, bob.post(api("/board/" + boardId + "/subscriber/202"), null).status);
		assertEquals("Bob Lee", data(alice.get(api("/board/" + boardId + "/subscriber"))).get(0).get("name").asText());
		post(boardId, "Heads up", "read me", "");
		// A post on the subscribed board appears first on bob's home lists.
		assertEquals("Heads up", data(bob.get(api("/board/myhome"))).get(0).get("title").asText());
		assertEquals("Heads up", data(bob.get(api("/board/myhome/favorite"))).get(0).get("title").asText());
		assertTrue(data(bob.get(api("/board/" + boardId + "/stream"))).get("subscribed").asBoolean());
		data(bob.send("DELETE", api("/board/" + boardId + "/favorite"), null));
		assertEquals(0, data(bob.get(api("/board/favorite?page=0&offset=10"))).size());
	}

	@Test
	public void departmentTreeHoldsFoldersOfUniqueNames() throws Exception {
		long boardId = board("Sorted", "CLASSIC");
		String folders = api("/department/501/board/FOLDER");
		long folder = data(alice.post(folders, "{\"nodeValue\":\"Archive\"}")).get("id").asLong();
		// Folder names are unique regardless of case.
		assertEquals(400, alice.post(folders, "{\"nodeValue\":\"archive\"}").status);
		long node = 0;
		// Finds the tree node that holds the board. node stays 0 if none matches.
		for (JsonNode each : data(bob.get(api("/department/501/boards/ACTIVE")))) {
			node = each.path("boardId").asLong() == boardId ? each.get("id").asLong() : node;
		}
		// Puts the board under the folder at position 0.
		data(alice.send("PUT", api("/department/501/board/" + node + "/move"), "{\"parentId\":" + folder + ",\"sortOrder\":0}"));
		assertEquals(403, fay.send("PUT", api("/department/501/board/" + node + "/move"), "{\"sortOrder\":0}").status);
		String order = "";
		// Joins every node value of every tree with ";", so the folder directly followed by the
		// board shows as "Archive;Sorted;".
		for (JsonNode tree : data(bob.get(api("/department/boards")))) {
			for (JsonNode each : tree.get("nodes")) {
				order += each.get("nodeValue").asText() + ";";
			}
		}
		assertTrue(order, order.contains("Archive;Sorted;"));
		assertEquals(folder, data(alice.get(api("/department/board/folders?deptId=501"))).get(0).get("id").asLong());
		data(alice.send("DELETE", api("/department/501/board/FOLDER/" + folder), null));
		assertEquals(403, fay.get(api("/department/501/boards/ACTIVE")).status);
		assertEquals("department", data(alice.get(api("/board/menu/target/owners"))).get(0).get("type").asText());
	}

	@Test
	public void linkPreviewReadsThePageMeta() throws Exception {
		// Port 0 lets the system choose a free port. The local server stands in for any outside
		// page.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/page", exchange -> {
			// The page has og:title and description meta tags and an image with a relative source.
			byte[] page = "<html><head><meta property=\"og:title\" content=\"Spring fair\"><meta name=\"description\" content=\"Stalls and music\"></head><img src=\"/p.png\"></html>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort();
			JsonNode link = data(alice.get(api("/board/4000/html/parser?url=" + url + "/page")));
			assertEquals("Spring fair", link.get("title").asText());
			assertEquals("Stalls and music", link.get("description").asText());
			// The relative image source comes back resolved against the page's address.
			assertEquals(url + "/p.png", link.get("image").asText());
			// No context serves /missing, so the fetch gets a 404, which the parser turns into a
			// 400.
			assertEquals(400, alice.get(api("/board/4000/html/parser?url=" + url + "/missing")).status);
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}
}
