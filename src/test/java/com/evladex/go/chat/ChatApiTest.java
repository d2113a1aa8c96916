/*
 * Tests chat, push, backup, search, meeting and Zoom endpoints over HTTP as four users signed in
 * once. Before any test runs, a meeting server stub and a Zoom stub start on free ports and their
 * urls are written into system configs. Helpers build api urls, make group rooms with alice as
 * creator, post messages and find a room in a user's chat list. Each test combines these and
 * asserts status codes and JSON fields. All tests share one database and the static sessions, so
 * most of them make a fresh room rather than reuse one from another test.
 */
package com.evladex.go.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.stubs.MeetingServerStub;
import com.evladex.go.stubs.PushGatewayStub;
import com.evladex.go.stubs.ZoomStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Chat through the API: messages to buddies and rooms with their read marks and push, rooms and
 * members, history and search, files, backups, Zoom, video meeting rooms, the admin's reindex and
 * the OpenAPI. alice (2), bob (3), dan (200) and fay (202) are users of company 1.
 */
public class ChatApiTest {

	/**
	 * Sessions made in start() and shared by every test in the class.
	 */
	private static Http alice;
	private static Http bob;
	private static Http dan;
	private static Http fay;
	private static MeetingServerStub meetingServer;
	private static ZoomStub zoom;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// Port 0 lets each stub choose a free port, and url() reads it back. The meeting stub is
		// given the server's token validation url; the meeting test later expects 200 or 403 from
		// the urls it hands out.
		meetingServer = MeetingServerStub.start(0, GoServer.userUrl("/openapi/meeting/token/validation"));
		zoom = ZoomStub.start(0);
		// The Zoom oauth and api urls point at one stub under different paths.
		setting("meeting_api_url", meetingServer.url());
		setting("zoom_oauth_url", zoom.url() + "/oauth/token");
		setting("zoom_api_url", zoom.url() + "/v2");
		// The last argument is false for these users and true for the admin sign-ins in the tests
		// below.
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		dan = Http.signIn("dan", "dan-pass-1", false);
		fay = Http.signIn("fay", "fay-pass-1", false);
	}

	@AfterClass
	public static void stop() {
		meetingServer.stop();
		zoom.stop();
	}

	private static void setting(String name, String value) throws Exception {
		// The name and value go into the SQL unescaped, so neither may contain a single quote.
		// Merging by name replaces any earlier value.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String q(String text) throws Exception {
		// Form encoding, so spaces become '+' and '?' becomes %3F; for example, "Lunch at noon?"
		// is sent as Lunch+at+noon%3F.
		return URLEncoder.encode(text, "UTF-8");
	}

	/** A group room of alice with the users; its id. */
	private static long room(long... members) throws Exception {
		// One memberSeq parameter per member, and substring(1) drops the leading '&'. For example,
		// room(3, 200) posts /chat/rooms?memberSeq=3&memberSeq=200. With no members the builder is
		// empty and substring(1) throws.
		StringBuilder query = new StringBuilder();
		for (long member : members) {
			query.append("&memberSeq=").append(member);
		}
		return alice.post(api("/chat/rooms?" + query.substring(1)), null).data().get("roomSeq").asLong();
	}

	private static long say(Http who, String to, String text) throws Exception {
		// to is a path such as buddies/3 or rooms/<seq>; the reply's messageId is returned.
		return who.post(api("/chat/" + to + "?message=" + q(text)), null).data().get("messageId").asLong();
	}

	/** The user's entry of his chat list for the room. */
	private static JsonNode entry(Http who, long roomSeq) throws Exception {
		// Only the rooms returned for offset=100 are searched; a room not among them fails the
		// test as not listed.
		for (JsonNode room : who.get(api("/chat/buddies?offset=100")).data()) {
			if (room.get("roomSeq").asLong() == roomSeq) {
				return room;
			}
		}
		throw new AssertionError("room " + roomSeq + " not listed");
	}

	@Test
	public void messagesToABuddyAreUnreadUntilMarkedRead() throws Exception {
		say(alice, "buddies/3", "Are you in today?");
		long last = say(alice, "buddies/3", "The review is at three");
		// bob reads his history with buddy 2 (alice). The roomSeq of the first message identifies
		// their one-to-one room.
		JsonNode history = bob.get(api("/chat/buddies/2?size=10")).data();
		long roomSeq = history.get(0).get("roomSeq").asLong();
		// Both of alice's messages are still unread for bob.
		assertEquals(2, entry(bob, roomSeq).get("unreadCount").asInt());
		// The newest message is last, so the history runs oldest first.
		assertEquals("The review is at three", history.get(history.size() - 1).get("message").asText());
		assertTrue(bob.get(api("/chat/unread")).data().get("unread").asBoolean());

		// Marks bob's messages read up to the last id; afterwards the room shows 0 unread for both
		// sides.
		assertEquals(200, bob.send("PUT", api("/chat/buddies/2/" + last), null).status);
		assertEquals(0, entry(bob, roomSeq).get("unreadCount").asInt());
		assertEquals(0, entry(alice, roomSeq).get("unreadCount").asInt());
	}

	@Test
	public void pushFollowsTheRoomsSettingAndOnlyTheSenderDeletesAMessage() throws Exception {
		// A fresh gateway on a free port for this test only; the two settings below point push
		// delivery at it.
		PushGatewayStub gateway = PushGatewayStub.start(0);
		try {
			setting("push_fcm_url", gateway.url());
			setting("push_fcm_server_key", "chat-test-key");
			// dan registers a device token, which lets pushes for him reach the gateway.
			assertEquals(200, dan.post(api("/fcm/device"), "{\"name\":\"Pixel\",\"token\":\"dan-chat-token\",\"deviceId\":\"dan-pixel\"}").status);
			long first = say(alice, "buddies/200", "Lunch at noon?");
			assertTrue(gateway.getReceived().toString(), gateway.getReceived().toString().contains("Lunch at noon?"));
			// dan turns push off for his room with buddy 2 (alice), so her next message must not
			// appear among the gateway's received data.
			assertEquals(200, dan.send("PUT", api("/chat/buddies/2/push?usePush=false"), null).status);
			say(alice, "buddies/200", "Or at one?");
			assertTrue(!gateway.getReceived().toString().contains("Or at one?"));

			// dan only received the message, so his delete is refused; alice sent it, so hers
			// succeeds.
			assertEquals(403, dan.send("PUT", api("/chat/message/delete"), "{\"ids\":[" + first + "]}").status);
			assertEquals(200, alice.send("PUT", api("/chat/message/delete"), "{\"ids\":[" + first + "]}").status);
			assertTrue(!dan.get(api("/chat/buddies/2?size=10")).body.contains("Lunch at noon?"));
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void aGroupRoomsFileReachesItsMembersOnlyAndAKickedMemberIsRefused() throws Exception {
		// Invites bob and dan; with alice as creator the room has three members.
		long roomSeq = room(3, 200);
		assertEquals(3, alice.get(api("/chat/members/" + roomSeq)).data().size());
		byte[] content = "agenda: budget, hiring".getBytes(StandardCharsets.UTF_8);
		// cryptAttachText is the file's handle for every later call. It goes into the download
		// path as it is and into query strings encoded.
		String crypt = alice.upload("POST", api("/chat/files?companyId=1"), "agenda.txt", content).data().get("cryptAttachText").asText();
		alice.post(api("/chat/rooms/" + roomSeq + "?message=" + q("the agenda") + "&cryptAttachText=" + q(crypt)), null).data();
		Reply download = bob.get(api("/chat/files/" + crypt));
		assertEquals(200, download.status);
		assertEquals("agenda: budget, hiring", download.body);
		assertEquals("agenda.txt", bob.get(api("/chat/rooms/attaches/" + roomSeq)).data().get(0).get("attach").get("name").asText());

		// fay is in no room with the file, nor in the room
		assertEquals(400, fay.get(api("/chat/files/" + crypt)).status);
		// fay is not a member, so reading the room's messages fails with 500, while reading the
		// file fails with 400.
		assertEquals(500, fay.get(api("/chat/rooms/" + roomSeq)).status);
		// forwarded to her, she reaches it
		assertEquals(200, bob.post(api("/chat/forward/attaches?roomType=single&memberSeq=202&cryptAttachText=" + q(crypt)), null).status);
		assertEquals(200, fay.get(api("/chat/files/" + crypt)).status);

		// alice removes dan (200). His next read of the room fails, and the member list names
		// unavailable.member.
		assertEquals(200, alice.send("DELETE", api("/chat/members/" + roomSeq + "/kickout?targetUserSeq=200"), null).status);
		assertEquals(500, dan.get(api("/chat/rooms/" + roomSeq)).status);
		assertTrue(dan.get(api("/chat/members/" + roomSeq)).body.contains("unavailable.member"));
	}

	@Test
	public void theCompanysLimitOfMembersAndTheAdminsRemovalOfLeavers() throws Exception {
		// Row 9000 limits company 1 rooms to 2 members. Two invitees plus the creator makes 3,
		// which is refused; room(3) makes 2, which is allowed; adding dan would make 3, which is
		// refused again.
		GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id) VALUES (9000, 1, 'CHAT', 'room_max_members', '2')");
		try {
			Reply refused = alice.post(api("/chat/rooms?memberSeq=3&memberSeq=200"), null);
			assertEquals(400, refused.status);
			assertTrue(refused.body.contains("limit.exceeds.members"));
			long roomSeq = room(3);
			assertEquals(400, alice.post(api("/chat/members/" + roomSeq + "?buddySeq=200"), null).status);
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 9000");
		}
		// Refused even after the limit row is gone.
		assertEquals(400, alice.post(api("/chat/rooms?memberSeq=201"), null).status);

		Http admin = Http.signIn("admin", "admin-pass-1", true);
		// The request body lists user id 1. The first call fails while no room holds that user;
		// after room(1) it succeeds, and the room is left with alice alone.
		String leaver = "{\"ids\":[1]}";
		assertEquals(400, admin.send("DELETE", GoServer.adminUrl("/ad/api/chat/members/users/free"), leaver).status);
		long roomSeq = room(1);
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/chat/members/users/free"), leaver).status);
		assertEquals(1, alice.get(api("/chat/members/" + roomSeq)).data().size());
	}

	@Test
	public void searchFindsAWordOfTheRoomAndTheAdminsFullImportKeepsIt() throws Exception {
		long roomSeq = room(3);
		long draft = say(alice, "rooms/" + roomSeq, "The quarterly budget draft is ready");
		say(bob, "rooms/" + roomSeq, "Thanks, reading it now");
		String search = api("/chat/" + roomSeq + "/search?keyword=");
		// The search returns the draft as its first match, a word found in no message returns
		// nothing, and the range around the draft returns both messages.
		assertEquals(draft, bob.get(search + "budget").data().get(0).get("messageId").asLong());
		assertEquals(0, bob.get(search + "nothing").data().size());
		assertEquals(2, bob.get(api("/chat/" + roomSeq + "/range?criteriaMessageId=" + draft)).data().size());

		Http admin = Http.signIn("admin", "admin-pass-1", true);
		// After a full import the word still matches exactly one message, not a copy of it. A
		// reindex with a fromDate that is not a date is refused.
		assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/search/chat/full-import")).status);
		assertEquals(1, bob.get(search + "budget").data().size());
		assertEquals(400, admin.get(GoServer.adminUrl("/ad/api/search/chat/reindex?fromDate=yesterday")).status);
	}

	@Test
	public void aBackupIsDownloadedListedAndCancelled() throws Exception {
		long roomSeq = room(3);
		say(bob, "rooms/" + roomSeq, "Keep this for the records");
		// Empty JSON body; the returned requestId is used in the download, list and cancel paths.
		long requestId = alice.post(api("/chat/" + roomSeq + "/backup"), "{}").data().get("requestId").asLong();
		String download = api("/chat/" + roomSeq + "/backup/" + requestId + "/download");
		// Each downloaded line holds "] ", then the sender's name, a colon and the message.
		assertTrue(alice.get(download).body.contains("] Bob Lee: Keep this for the records"));
		assertTrue(alice.get(api("/chat/backup/list")).body.contains("\"requestId\":" + requestId));
		// bob is a member of the room, but alice's backup request still answers him 404.
		assertEquals(404, bob.get(download).status);

		assertEquals(200, alice.send("DELETE", api("/chat/" + roomSeq + "/backup/" + requestId), null).status);
		assertEquals(404, alice.get(download).status);
	}

	@Test
	public void theZoomCallbackSendsTheMeetingLinkToTheRoom() throws Exception {
		long roomSeq = room(3);
		// state is Base64 of a JSON object with the room, user 2 and a resource, as passed in the
		// callback. The call uses a new Http with no session.
		String state = Base64.getEncoder().encodeToString(("{\"roomSeq\":" + roomSeq + ",\"userSeq\":2,\"resource\":\"web\"}").getBytes(StandardCharsets.UTF_8));
		Reply page = new Http().get(GoServer.userUrl("/zoom/accesstoken?code=zoom-code-1&state=" + q(state)));
		assertEquals(page.body, 200, page.status);
		// The room's first message is of type ZOOM and holds a join link under the stub's /j/
		// path.
		JsonNode message = bob.get(api("/chat/rooms/" + roomSeq)).data().get(0);
		assertEquals("ZOOM", message.get("messageType").asText());
		assertTrue(message.get("message").asText().contains(zoom.url() + "/j/"));
		assertEquals(500, alice.post(api("/zoom/meetings?accessToken=made-up"), null).status);
	}

	@Test
	public void aMeetingTokenValidatesForItsRoomWhileUnexpired() throws Exception {
		// The token is everything after "token=" (6 characters), so the helper relies on token
		// being the last parameter of the url.
		String url = alice.get(api("/meeting/url?roomSeqName=standup")).data().asText();
		String token = url.substring(url.indexOf("token=") + 6);
		Reply valid = new Http().get(GoServer.userUrl("/openapi/meeting/token/validation?token=" + token));
		assertTrue(valid.body, valid.body.contains("\"room\":\"standup\"") && valid.body.contains("\"name\":\"Alice Kim\""));
		// A token that does not parse is refused with 400.
		assertEquals(400, new Http().get(GoServer.userUrl("/openapi/meeting/token/validation?token=made.up")).status);
		assertEquals(200, new Http().get(url).status);
		// The same token opened for another room is refused by the meeting stub.
		assertEquals(403, new Http().get(url.replace("/room/standup", "/room/retro")).status);

		Http admin = Http.signIn("admin", "admin-pass-1", true);
		// hour=-1 gives a master token that is already expired, so validation refuses it.
		String expired = admin.get(GoServer.adminUrl("/ad/api/meeting/master/token?hour=-1")).data().asText();
		assertEquals(400, new Http().get(GoServer.userUrl("/openapi/meeting/token/validation?token=" + expired)).status);
		// Creates 2 rooms for company 1; the next call expects exactly 2 listed, so none may exist
		// beforehand.
		assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/meeting/room/1?count=2")).status);
		assertEquals(2, admin.get(GoServer.adminUrl("/ad/api/meeting/room")).data().size());
		assertTrue(alice.post(api("/meeting/agreement?agreement=true"), null).data().get("agreement").asBoolean());
	}

	@Test
	public void anOpenApiTokenSendsToTheUsersRoomOnly() throws Exception {
		long roomSeq = room(3);
		// Registers an OAuth client and gets a token for alice's account; the OpenAPI calls below
		// act as alice.
		String token = OAuthClients.userToken(OAuthClients.register("Chat Bot", "chat"), "alice", "alice-pass-1");
		String v1 = GoServer.userUrl("/openapi2/v1/chat");
		OAuthClients.Answer sent = OAuthClients.call("POST", v1 + "/message/room/" + roomSeq + "?message=" + q("Deploy finished"), token, null);
		assertEquals(sent.body, 200, sent.status);
		assertTrue(bob.get(api("/chat/rooms/" + roomSeq)).body.contains("\"message\":\"Deploy finished\""));
		assertTrue(OAuthClients.call("GET", v1 + "/rooms?offset=100", token, null).body.contains("\"roomSeq\":" + roomSeq));

		// A room bob makes with dan, without alice. Sending there with alice's token fails, and so
		// does a single message to user 201.
		long other = bob.post(api("/chat/rooms?memberSeq=200"), null).data().get("roomSeq").asLong();
		assertEquals(400, OAuthClients.call("POST", v1 + "/message/room/" + other + "?message=x", token, null).status);
		assertEquals(400, OAuthClients.call("POST", v1 + "/message/single", token, "{\"receiverId\":201,\"message\":\"x\"}").status);
	}
}
