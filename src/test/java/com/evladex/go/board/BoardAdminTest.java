/*
 * Tests board administration through the admin API: the company board tree, home exposure,
 * statistics and CSV downloads, viewers, allowed addresses, the search index's full import and
 * sharing in a company group. One admin session serves every test, and user sessions come from
 * BoardApiTest's helpers. Tests that change fixture boards put them back: exposure is turned on
 * again, the viewer is removed, the address list is cleared and the company group is deleted in
 * finally.
 */
package com.evladex.go.board;

import static com.evladex.go.board.BoardApiTest.api;
import static com.evladex.go.board.BoardApiTest.data;
import static com.evladex.go.board.BoardApiTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Boards on the admin side: the company's tree, exposure, statistics, viewers and allowed
 * addresses, the search index's full import, and sharing with a company group.
 */
public class BoardAdminTest {

	private static Http admin;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		admin = PartnerSupport.adminSignIn("admin", 1);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	@Test
	public void companyTreeFoldersMoveAndGo() throws Exception {
		long folder = data(admin.post(ad("/company/board/FOLDER"), "{\"nodeValue\":\"Policies\"}")).get("id").asLong();
		// A second folder with the same name is refused.
		assertEquals(400, admin.post(ad("/company/board/FOLDER"), "{\"nodeValue\":\"Policies\"}").status);
		long board = data(admin.post(ad("/company/board/BOARD"), "{\"nodeValue\":\"Handbook\"}")).get("id").asLong();
		data(admin.send("PUT", ad("/company/board/" + board + "/move"), "{\"parentId\":" + folder + ",\"sortOrder\":0}"));
		// Moving a folder under itself is refused.
		assertEquals(400, admin.send("PUT", ad("/company/board/" + folder + "/move"), "{\"parentId\":" + folder + "}").status);
		assertEquals("Handbook", data(admin.get(ad("/board/company/folder/" + folder + "/nodes"))).get(0).get("name").asText());
		assertTrue(admin.get(ad("/board/company/folder")).body.contains("\"name\":\"Policies\""));
		// Deleting the folder keeps the board inside it, which moves to the top level with a null
		// parentId.
		data(admin.send("DELETE", ad("/company/board/FOLDER/" + folder), null));
		JsonNode nodes = data(admin.get(ad("/company/boards/ACTIVE")));
		assertTrue(nodes.toString(), nodes.toString().contains("\"parentId\":null,\"nodeType\":\"BOARD\",\"nodeValue\":\"Handbook\""));
		assertFalse(nodes.toString().contains("Policies"));
	}

	@Test
	public void exposureStatisticsViewersAndAllowedAddresses() throws Exception {
		// Home exposure is turned off and then on again, so the fixture board ends as it started.
		data(admin.send("PUT", ad("/company/board/4001/change/exposure?homeExposureFlag=false"), null));
		assertFalse(data(admin.get(ad("/board/4001"))).get("homeExposure").asBoolean());
		data(admin.send("PUT", ad("/company/board/4001/change/exposure?homeExposureFlag=true"), null));
		// The same change on the other board is refused with 400.
		assertEquals(400, admin.send("PUT", ad("/company/board/4000/change/exposure?homeExposureFlag=true"), null).status);
		assertTrue(data(admin.get(ad("/company/statistic/board"))).get("boardCount").asLong() >= 2);
		Reply csv = admin.get(ad("/company/statistic/boards/download"));
		assertEquals(200, csv.status);
		// The company CSV lists each board's name, type and status.
		assertTrue(csv.body, csv.body.contains("Company news,STREAM,ACTIVE"));
		assertTrue(admin.get(ad("/department/501/boards/download")).body.contains("Engineering news,CLASSIC,In use"));

		// fay reads Engineering's board as its viewer, until the viewer is removed
		Http fay = signIn("fay");
		assertEquals(403, fay.get(api("/board/4000")).status);
		// With fay added as a viewer she can read the board, but posting to it is still refused.
		data(admin.post(ad("/board/viewer/202"), "{\"ids\":[4000]}"));
		assertEquals(200, fay.get(api("/board/4000")).status);
		assertEquals(403, fay.post(api("/board/4000/post"), "{\"title\":\"hi\"}").status);
		// The viewer entry is the second element of the board's owners, and its id is what the
		// delete call takes.
		long viewer = data(admin.get(ad("/board/4000"))).get("owners").get(1).get("id").asLong();
		data(admin.send("DELETE", ad("/board/4000/viewer/" + viewer), null));
		assertEquals(403, fay.get(api("/board/4000")).status);

		// a board open to one address only leaves the tree of other addresses
		data(admin.send("PUT", ad("/board/allowIps/4001"), "{\"boardId\":4001,\"ips\":[\"10.9.9.*\"]}"));
		assertEquals("10.9.9.*", data(admin.get(ad("/board/allowIps/4001"))).get("ips").get(0).asText());
		Http alice = signIn("alice");
		assertFalse(data(alice.get(api("/board/company/boardsWithIp"))).toString().contains("Company news"));
		assertTrue(data(alice.get(api("/board/company/boards"))).toString().contains("Company news"));
		// The address list is emptied again so later tests can read the board.
		data(admin.send("PUT", ad("/board/allowIps/4001"), "{\"boardId\":4001,\"ips\":[]}"));
	}

	@Test
	public void fullImportIndexesPostsWrittenOutsideTheProgram() throws Exception {
		// A post inserted with SQL is not indexed, so search misses it until the full import runs.
		GoServer.execute("INSERT INTO go_board_posts (id, boardId, companyId, title, content, writerId, notice, sortCriteria, threadRootCode, threadCode, depth,"
				+ " readCount, recommendCount, commentCount, createdAt, updatedAt) VALUES (4290, 4001, 1, 'Imported', 'A kaleidoscope arrives', 1, FALSE,"
				+ " 4290, 4290, '', 0, 0, 0, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		Http alice = signIn("alice");
		assertEquals(0, data(alice.get(api("/search/board?keyword=kaleidoscope"))).size());
		data(admin.get(ad("/search/board/full-import")));
		assertEquals("Imported", data(alice.get(api("/search/board?keyword=kaleidoscope"))).get(0).get("title").asText());
		// the photo views' image of posts whose content came without one is set anew
		GoServer.execute("UPDATE go_board_posts SET content = '<img src=\"/k.png\"> A kaleidoscope' WHERE id = 4290");
		// After this call, the post's repImage is the src of the image now in its content.
		data(admin.get(ad("/board/repimg/mig?boardId=4001&year=2000")));
		assertEquals("/k.png", PartnerSupport.query("SELECT repImage FROM go_board_posts WHERE id = 4290"));
	}

	@Test
	public void boardSharedWithTheCompanyGroupIsReadThere() throws Exception {
		Http system = PartnerSupport.adminSignIn("sysadmin", 1310);
		Reply group = system.post(ad("/system/companygroup"), "{\"name\":\"Board Group\",\"companyIds\":[1,200]}");
		long groupId = data(group).get("id").asLong();
		try {
			Http erin = new Http();
			erin.post(GoServer.userUrl("/api/login"), "{\"username\":\"erin\",\"password\":\"erin-pass-1\",\"companyId\":200}");
			assertEquals(403, erin.get(api("/board/4001")).status);
			String shares = ad("/system/companygroup/" + groupId + "/board/shares");
			// Sharing the other board is refused, and sharing this one returns its name.
			assertEquals(400, system.post(shares, "{\"companyId\":1,\"boardIds\":[4000]}").status);
			assertTrue(system.post(shares, "{\"companyId\":1,\"boardIds\":[4001]}").body.contains("\"boardName\":\"Company news\""));
			assertEquals(200, erin.get(api("/board/4001")).status);
			// The system session's ACTIVE list for company 1 no longer includes the shared board.
			assertFalse(system.get(ad("/company/1/boards/ACTIVE")).body.contains("Company news"));
			// Removing the share returns an empty list, and erin is refused again.
			assertEquals("[]", system.send("DELETE", shares, "[{\"boardId\":4001}]").body);
			assertEquals(403, erin.get(api("/board/4001")).status);
		} finally {
			// The group is deleted whatever happens in the assertions, so it does not reach other
			// tests.
			system.send("DELETE", ad("/system/companygroup/" + groupId), null);
		}
	}
}
