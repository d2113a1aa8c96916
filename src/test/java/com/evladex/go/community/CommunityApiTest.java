/*
 * Exercises the user side of communities against a started server. Company 1 needs the site admin
 * to open a new community. community() and board() build the usual starting state: alice as
 * master, bob as an accepted member, and a board with one post by bob. CommunityAdminTest reuses
 * these helpers and the static sessions. Each test then checks what the member, the master and
 * fay, who is not a member, may see or change.
 */
package com.evladex.go.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Communities on the user side (company 1 asks its site admin to approve new ones): making them,
 * the lists, joining and the members, their boards, feed and search. alice makes them; bob (3)
 * and fay (202) join.
 */
public class CommunityApiTest {

	/**
	 * Package-visible so CommunityAdminTest can use the same sessions.
	 */
	static Http alice;
	static Http bob;
	static Http fay;
	static Http admin;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		fay = Http.signIn("fay", "fay-pass-1", false);
		// The admin signs in through PartnerSupport for company 1 rather than through Http.signIn.
		admin = PartnerSupport.adminSignIn("admin", 1);
	}

	static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/** A community alice makes and the site admin opens, with bob a member. */
	static long community(String name) throws Exception {
		// The order matters: a new community waits, and joining a waiting one is refused, so the
		// admin opens it before bob joins. bob's join only waits until alice accepts user 3, which
		// leaves 2 members.
		long id = alice.post(api("/community/create"), "{\"name\":\"" + name + "\"}").data().get("id").asLong();
		admin.send("PUT", ad("/community/status/online"), "{\"communityIds\":[" + id + "]}").data();
		bob.post(api("/community/join"), "{\"communityId\":" + id + "}").data();
		alice.send("PUT", api("/community/" + id + "/members/online"), "{\"userIds\":[3]}").data();
		return id;
	}

	/** A board of the community made by alice, with a post of bob's. */
	static long board(long communityId, String name, String content) throws Exception {
		// The body repeats communityId next to the path. bob's post title is the board name plus "
		// news", for example "Sky news" for board Sky.
		long boardId = alice.post(api("/community/" + communityId + "/board"), "{\"name\":\"" + name + "\",\"communityId\":" + communityId + "}").data()
				.get("id").asLong();
		bob.post(api("/board/" + boardId + "/post"), "{\"title\":\"" + name + " news\",\"content\":\"" + content + "\"}").data();
		return boardId;
	}

	@Test
	public void madeCommunityWaitsForTheAdminIsNamedOnceChangedAndDeleted() throws Exception {
		JsonNode made = alice.post(api("/community/create"), "{\"name\":\"Hikers\",\"description\":\"Weekend walks\"}").data();
		long id = made.get("id").asLong();
		assertEquals("WAIT", made.get("status").asText());
		// A one-character name is refused. "hikers" differs only in case and is still refused as
		// already.community.
		assertEquals(400, alice.post(api("/community/create"), "{\"name\":\"H\"}").status);
		assertTrue(alice.post(api("/community/create"), "{\"name\":\"hikers\"}").body.contains("already.community"));
		// Even the creator gets 403 while the community waits.
		assertEquals(403, alice.get(api("/community/" + id)).status);
		assertTrue(admin.get(ad("/community/list/wait")).body.contains("\"name\":\"Hikers\""));
		admin.send("PUT", ad("/community/status/online"), "{\"communityIds\":[" + id + "]}").data();
		JsonNode info = alice.get(api("/community/" + id)).data();
		assertEquals("MASTER", info.get("memberType").asText());
		assertEquals("Alice Kim", info.get("masterName").asText());

		// bob is not a member, so his update is refused.
		assertEquals(403, bob.send("PUT", api("/community/" + id + "/update"), "{\"name\":\"Mine\"}").status);
		alice.send("PUT", api("/community/" + id + "/update"), "{\"name\":\"Hill walkers\",\"description\":\"Hills\"}").data();
		assertEquals("Hill walkers", alice.get(api("/community/" + id + "/update")).data().get("name").asText());
		// The reason travels in description. The query's text shows the status and the reason
		// separated by a space.
		alice.send("DELETE", api("/community/" + id + "/delete"), "{\"description\":\"Season over\"}").data();
		assertEquals(403, alice.get(api("/community/" + id)).status);
		assertEquals("DELETED Season over", PartnerSupport.query("SELECT status, deleteReason FROM go_communities WHERE id = " + id));
	}

	@Test
	public void listsMenuOrderAndPopUp() throws Exception {
		long first = community("Readers");
		long second = community("Runners");
		assertTrue(alice.get(api("/community/list/all?searchtype=name&keyword=read")).body.contains("\"name\":\"Readers\""));
		assertFalse(alice.get(api("/community/list/all?searchtype=name&keyword=read")).body.contains("Runners"));
		JsonNode joined = bob.get(api("/community/list/joined?searchtype=name&keyword=read&property=name&direction=asc")).data();
		assertEquals("Readers", joined.get(0).get("name").asText());
		assertEquals("USER", joined.get(0).get("memberType").asText());
		// The menu order is saved as [second, first] and read back with Runners before Readers.
		alice.send("PUT", api("/community/list/menu"), "{\"communityIds\":[" + second + "," + first + "]}").data();
		JsonNode menu = alice.get(api("/community/list/menu")).data();
		assertTrue(menu.toString(), menu.toString().indexOf("Runners") < menu.toString().indexOf("Readers"));
		// Feed exposure is true for bob, a member, and false for fay, who belongs to neither
		// community.
		assertTrue(bob.get(api("/community/home/feed/exposure")).data().asBoolean());
		assertFalse(fay.get(api("/community/home/feed/exposure")).data().asBoolean());
		// fay's pop-up shows 2 members and a null memberStatus, since she has not joined.
		JsonNode popUp = fay.get(api("/community/info/" + first)).data();
		assertEquals(2, popUp.get("memberCount").asInt());
		assertTrue(popUp.get("memberStatus").isNull());
		long boardId = board(first, "Shelf", "Paper");
		// The new board is accessible to bob and not to fay.
		assertTrue(bob.get(api("/community/accessible/board")).data().toString().contains(String.valueOf(boardId)));
		assertFalse(fay.get(api("/community/accessible/board")).data().toString().contains(String.valueOf(boardId)));
	}

	@Test
	public void joinWaitAcceptRemoveAndLeave() throws Exception {
		long id = alice.post(api("/community/create"), "{\"name\":\"Chess\"}").data().get("id").asLong();
		// Joining is refused until the admin opens the community.
		assertEquals(400, bob.post(api("/community/join"), "{\"communityId\":" + id + "}").status);
		admin.send("PUT", ad("/community/status/online"), "{\"communityIds\":[" + id + "]}").data();
		bob.post(api("/community/join"), "{\"communityId\":" + id + "}").data();
		// After joining, bob is only waiting, so the community still answers 403.
		assertEquals(403, bob.get(api("/community/" + id)).status);
		assertEquals("Bob Lee", alice.get(api("/community/" + id + "/member/wait")).data().get(0).get("name").asText());
		assertEquals("WAIT", alice.get(api("/community/" + id + "/member/wait/3")).data().get("status").asText());
		// Only the master can accept members; bob accepting himself is refused.
		assertEquals(403, bob.send("PUT", api("/community/" + id + "/members/online"), "{\"userIds\":[3]}").status);
		alice.send("PUT", api("/community/" + id + "/members/online"), "{\"userIds\":[3]}").data();
		assertEquals("USER", bob.get(api("/community/" + id)).data().get("memberType").asText());

		// adding one who is in already is answered OK and changes nothing (the database refuses him)
		alice.post(api("/community/" + id + "/members/online"), "{\"userIds\":[3]}").data();
		// The master adds fay directly, with no wait; with alice and bob that makes 3.
		alice.post(api("/community/" + id + "/members/online"), "{\"userIds\":[202]}").data();
		assertEquals(3, alice.get(api("/community/" + id + "/joinmembers")).data().size());
		// A name search for "fay" among the members finds exactly one.
		assertTrue(alice.get(api("/community/" + id + "/member/online?searchtype=name&keyword=fay")).body.contains("\"total\":1"));
		alice.send("DELETE", api("/community/" + id + "/members/remove"), "{\"userIds\":[202]}").data();
		assertEquals(403, fay.get(api("/community/" + id)).status);

		// The master cannot leave; the reply carries already.community.master.
		assertTrue(alice.send("DELETE", api("/community/leave"), "{\"communityId\":" + id + "}").body.contains("already.community.master"));
		bob.send("DELETE", api("/community/leave"), "{\"communityId\":" + id + "}").data();
		assertEquals(403, bob.get(api("/community/" + id)).status);
	}

	@Test
	public void boardsSeparatorsTreeAndFeed() throws Exception {
		long id = community("Climbers");
		String c = "/community/" + id;
		// A plain member cannot make a board.
		assertEquals(403, bob.post(api(c + "/board"), "{\"name\":\"Bob's\",\"communityId\":" + id + "}").status);
		long boardId = board(id, "Routes", "Granite ridge");
		// A separator line titled Gear, renamed Kit on the next line.
		long line = alice.post(api(c + "/board/line?title=Gear"), null).data().get("id").asLong();
		assertEquals("Kit", alice.send("PUT", api(c + "/board/line/" + line), "{\"nodeValue\":\"Kit\"}").data().get("nodeValue").asText());
		long folder = alice.post(api(c + "/board/FOLDER"), "{\"nodeValue\":\"Archive\"}").data().get("id").asLong();
		// "archive" differs from "Archive" only in case and is refused as a duplicate folder.
		assertEquals(400, alice.post(api(c + "/board/FOLDER"), "{\"nodeValue\":\"archive\"}").status);
		alice.send("PUT", api(c + "/board/" + folder + "/move"), "{\"sortOrder\":0}").data();
		assertEquals("Archive", alice.get(api("/community/board/folders?communityId=" + id)).data().get(0).get("nodeValue").asText());
		// Reordering with just the line's id returns the list with Kit first; the ACTIVE list then
		// holds three nodes with Routes third.
		JsonNode ordered = alice.send("PUT", api(c + "/board"), "{\"ids\":[" + line + "]}").data();
		assertEquals("Kit", ordered.get(0).get("nodeValue").asText());
		assertEquals("Routes", bob.get(api(c + "/board/ACTIVE")).data().get(2).get("nodeValue").asText());
		assertEquals(3, bob.get(api(c + "/boards")).data().get("nodes").size());
		assertEquals(3, bob.get(api(c + "/boards/ACTIVE")).data().size());
		alice.send("DELETE", api(c + "/board/line/" + line), null).data();
		alice.send("DELETE", api(c + "/board/FOLDER/" + folder), null).data();
		// With the line and the folder deleted, only the Routes board is left.
		assertEquals(1, bob.get(api(c + "/board/ACTIVE")).data().size());

		assertEquals("Granite ridge", bob.get(api("/community/myfeed")).data().get(0).get("content").asText());
		assertEquals("Routes news", bob.get(api(c + "/board/myhome")).data().get(0).get("title").asText());
		// a waiting member neither reads nor posts
		fay.post(api("/community/join"), "{\"communityId\":" + id + "}").data();
		assertEquals(403, fay.post(api("/board/" + boardId + "/post"), "{\"title\":\"Hi\"}").status);
		assertEquals(0, fay.get(api("/community/myfeed")).data().size());
	}

	@Test
	public void searchFindsPostsOfTheBoardsTheUserReads() throws Exception {
		long id = community("Astronomers");
		long boardId = board(id, "Sky", "Saturn rings tonight");
		// The lower-case keyword matches "Saturn". boardIds=4000 limits the search to a board
		// without the post, and adding the real board id brings it back; fay reads no board here
		// and finds nothing.
		assertEquals("Sky news", bob.get(api("/search/community?keyword=saturn")).data().get(0).get("title").asText());
		assertEquals(0, bob.get(api("/search/community?keyword=saturn&boardIds=4000")).data().size());
		assertEquals(1, bob.get(api("/search/community?keyword=saturn&boardIds=4000&boardIds=" + boardId)).data().size());
		assertEquals(0, fay.get(api("/search/community?keyword=saturn")).data().size());
	}
}
