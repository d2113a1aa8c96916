/*
 * Exercises the admin side of communities. It reuses CommunityApiTest's static sessions and
 * helpers, so startProgram() there must run first. Each test builds a community through the
 * user-side helpers, checks the admin lists, statistics, CSV-like downloads and member views, then
 * changes status through the admin endpoints and verifies what users are refused afterwards.
 */
package com.evladex.go.community;

import static com.evladex.go.community.CommunityApiTest.ad;
import static com.evladex.go.community.CommunityApiTest.api;
import static com.evladex.go.community.CommunityApiTest.board;
import static com.evladex.go.community.CommunityApiTest.community;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.Http.Reply;

/**
 * Communities on the admin side: the waiting list, opening, denying, stopping and removing them,
 * the lists and statistics with their downloads, and the members.
 */
public class CommunityAdminTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// Fills CommunityApiTest's static sessions, which every request in this class goes
		// through.
		CommunityApiTest.startProgram();
	}

	@Test
	public void listsStatisticsMembersAndStop() throws Exception {
		// alice is master and bob a member, so the member count is 2; the board has bob's one
		// post, so there is one board and one post.
		long id = community("Gardeners");
		long boardId = board(id, "Seeds", "Tomatoes");
		String c = "/community/" + id;
		// keyword=garden matches "Gardeners", so the admin search ignores case.
		assertTrue(CommunityApiTest.admin.get(ad("/community/list/all?keyword=garden")).body.contains("\"masterName\":\"Alice Kim\",\"memberCount\":2"));
		// Download rows are comma-separated: name, master, member count and status.
		assertTrue(CommunityApiTest.admin.get(ad("/community/download/list")).body.contains("Gardeners,Alice Kim,2,ONLINE"));
		assertTrue(CommunityApiTest.admin.get(ad("/community/statistic/list?keyword=garden")).body.contains("\"boardCount\":1,\"postCount\":1"));
		assertTrue(CommunityApiTest.admin.get(ad("/community/statistic/list/download")).body.contains("Gardeners,Alice Kim,2,1,1"));
		assertEquals(1, CommunityApiTest.admin.get(ad(c)).data().get("boardCount").asInt());
		// Checked with >= because communities made by other tests count as well.
		assertTrue(CommunityApiTest.admin.get(ad("/community/used")).data().get("onlineCount").asInt() >= 1);
		assertTrue(CommunityApiTest.admin.get(ad("/community/statistic/all")).data().get("postCount").asInt() >= 1);
		assertTrue(CommunityApiTest.admin.get(ad("/community/statistic/boards?type=classic")).body.contains("\"name\":\"Seeds\""));
		assertTrue(CommunityApiTest.admin.get(ad("/community/statistic/boards/download")).body.contains("Seeds,Classic,ACTIVE,1"));
		assertEquals("Seeds", CommunityApiTest.admin.get(ad(c + "/statistic/boards")).data().get(0).get("name").asText());
		assertTrue(CommunityApiTest.admin.get(ad(c + "/statistic/boards/download")).body.contains("Seeds,CLASSIC"));

		assertEquals("MASTER", CommunityApiTest.admin.get(ad(c + "/member")).data().get(0).get("type").asText());
		Reply members = CommunityApiTest.admin.get(ad(c + "/member/download"));
		assertTrue(members.body, members.body.contains("Bob Lee,bob@example.com,Designer,USER"));
		// Makes user 3 (bob) a master; a master's request to leave is then refused with 400.
		CommunityApiTest.admin.send("PUT", ad(c + "/member/3/MASTER"), null).data();
		assertEquals(400, CommunityApiTest.bob.send("DELETE", api("/community/leave"), "{\"communityId\":" + id + "}").status);

		// Once the community is stopped, its member gets 403 on the community and its master gets
		// 403 on its board.
		CommunityApiTest.admin.send("PUT", ad("/community/status/stop"), "{\"communityIds\":[" + id + "]}").data();
		assertEquals(403, CommunityApiTest.bob.get(api(c)).status);
		assertEquals(403, CommunityApiTest.alice.get(api("/board/" + boardId)).status);
		CommunityApiTest.admin.send("DELETE", ad(c + "/remove"), null).data();
		assertFalse(CommunityApiTest.admin.get(ad("/community/list/all")).body.contains("Gardeners"));
	}

	@Test
	public void deniedCommunityIsRemovedForGood() throws Exception {
		// A new community waits for approval. Denying it removes it from the wait list, makes the
		// user-side info 404 and leaves no member rows, counted as the text "0".
		long id = CommunityApiTest.alice.post(api("/community/create"), "{\"name\":\"Skaters\"}").data().get("id").asLong();
		CommunityApiTest.admin.send("DELETE", ad("/community/deny"), "{\"communityIds\":[" + id + "]}").data();
		assertFalse(CommunityApiTest.admin.get(ad("/community/list/wait")).body.contains("Skaters"));
		assertEquals(404, CommunityApiTest.alice.get(api("/community/info/" + id)).status);
		assertEquals("0", com.evladex.go.support.PartnerSupport.query("SELECT COUNT(*) FROM go_community_members WHERE communityId = " + id));
	}
}
