/*
 * Drives notifications end to end: one user posts to /api/noti with receiver ids, and the
 * receivers' counts, lists, read marks, deletions, link redirects and device pushes are checked,
 * along with the notification and push settings. Setup starts the server and a push gateway stub
 * and points both push URLs at it, so pushes appear in the stub's received list. Replies are read
 * with regex helpers that pull the data field and ids out of the raw JSON text rather than parsing
 * it. Receiver ids are seeded user ids: 3 is bob, 200 is dan and 1 is admin.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.PushGatewayStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Notifications sent through POST /noti: counted, listed, read, cleared, pushed to the receiver's
 * devices (through the push gateway stand-in); and the notification and push settings.
 */
public class NotiApiTest {

	/**
	 * The device token registered for bob's phone; pushes sent to the gateway must carry it.
	 */
	private static final String APNS_TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";

	/**
	 * Stays up for every test and keeps each push it receives, so counts taken before and after an
	 * action show whether it pushed.
	 */
	private static PushGatewayStub gateway;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		gateway = PushGatewayStub.start(0);
		// Both URLs lead to the one stub; the received entries carry a gateway field that tells
		// them apart.
		setting("push_apns_url", gateway.url());
		setting("push_fcm_url", gateway.url());
		setting("push_fcm_server_key", "test-server-key");
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.stop();
	}

	private static void setting(String name, String value) throws Exception {
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}

	/**
	 * Package-visible helper that logs a company 1 user into a new Http client and fails with the
	 * reply body unless the status is 200.
	 */
	static Http signIn(String user, String password) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/**
	 * The JSON is built by hand, so message and link must hold no quotes or backslashes; receiver
	 * ids are comma-joined, so 3 and 200 give [3,200].
	 */
	private static Reply send(Http sender, String event, String message, String link, long... receivers) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (long receiver : receivers) {
			ids.append(ids.length() == 0 ? "" : ",").append(receiver);
		}
		return sender.post(GoServer.userUrl("/api/noti"), "{\"event\":\"" + event + "\",\"message\":\"" + message
				+ "\",\"linkUrl\":\"" + link + "\",\"receiverIds\":[" + ids + "]}");
	}

	private static String data(Http http, String path) throws Exception {
		Reply reply = http.get(GoServer.userUrl(path));
		assertEquals(reply.body, 200, reply.status);
		// The data value is matched lazily up to the first ,"page" or ,"extParameter" after it, so
		// the reply must have one of those keys after data; for {"data":1,"page":...} the result
		// is 1.
		Matcher data = Pattern.compile("\"data\":(.*?),\"page\"|\"data\":(.*?),\"extParameter\"").matcher(reply.body);
		assertTrue(reply.body, data.find());
		return data.group(1) != null ? data.group(1) : data.group(2);
	}

	private static long firstId(String list) {
		// Takes the first "id": number in the text, which for a list is its first entry.
		Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(list);
		assertTrue(list, id.find());
		return Long.parseLong(id.group(1));
	}

	@Test
	public void notificationIsCountedReadAndPushedToTheReceiversDevices() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		Http bob = signIn("bob", "bob-pass-1");
		// bob registers one APNS token and one FCM device, so a single notification reaches both
		// gateways.
		assertEquals(200, bob.post(GoServer.userUrl("/api/apns/tokens?token=" + APNS_TOKEN + "&deviceId=bob-iphone"), null).status);
		assertEquals(200, bob.post(GoServer.userUrl("/api/fcm/device"), "{\"name\":\"Pixel\",\"token\":\"bob-fcm-token\",\"deviceId\":\"bob-pixel\"}").status);

		// The link has no scheme; the redirect below shows how the server completes it.
		Reply sent = send(alice, "EXTERNAL_NOTI", "Build 12 passed", "ci.example.org/builds/12", 3);
		assertEquals(sent.body, 200, sent.status);
		assertEquals("1", data(bob, "/api/home/noti/count"));
		assertEquals("1", data(bob, "/api/home/noti/new"));
		String list = data(bob, "/api/home/noti");
		assertTrue(list, list.contains("\"message\":\"Build 12 passed\"") && list.contains("\"senderName\":null") && list.contains("\"read\":false"));

		// PUT on new marks the new-notification counter as seen: new drops to 0 while the unread
		// count stays 1.
		assertEquals(200, bob.send("PUT", GoServer.userUrl("/api/home/noti/new"), null).status);
		assertEquals("0", data(bob, "/api/home/noti/new"));
		assertEquals("1", data(bob, "/api/home/noti/count"));

		Reply link = bob.get(GoServer.userUrl("/link/noti/" + firstId(list)));
		assertEquals(302, link.status);
		assertEquals("http://ci.example.org/builds/12", link.location);
		assertEquals("0", data(bob, "/api/home/noti/count"));

		String pushes = String.join("\n", gateway.getReceived());
		assertTrue(pushes, pushes.contains("\"gateway\":\"apns\",\"token\":\"" + APNS_TOKEN + "\"") && pushes.contains("\"body\":\"Build 12 passed\""));
		assertTrue(pushes, pushes.contains("\"gateway\":\"fcm\",\"token\":\"bob-fcm-token\""));
		// The push carries the unread badge count 1 and a link through /link/noti/ rather than the
		// outside URL.
		assertTrue(pushes, pushes.contains("\"badge\":1") && pushes.contains("\"linkUrl\":\"/link/noti/"));

		// Pushes are counted before the external category's push is turned off; the next
		// notification is stored but adds no push.
		int before = gateway.getReceived().size();
		Reply off = bob.send("PUT", GoServer.userUrl("/api/user/push"), "{\"category\":\"external\",\"pushOn\":false}");
		assertEquals(off.body, 200, off.status);
		assertEquals(200, send(alice, "EXTERNAL_NOTI", "Build 13 passed", "https://ci.example.org/builds/13", 3).status);
		assertEquals("the notification is kept, not pushed", "1", data(bob, "/api/home/noti/count"));
		assertEquals(before, gateway.getReceived().size());
	}

	@Test
	public void notificationsAreListedByCategoryReadAllAndCleared() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		Http dan = signIn("dan", "dan-pass-1");
		assertEquals(200, send(alice, "MANAGER_NOTI", "[survey] A survey waits for approval", "/app/survey/7", 200).status);
		assertEquals(200, send(alice, "EXTERNAL_NOTI", "Ticket 5 closed", "https://desk.example.org/5", 200).status);

		String news = data(dan, "/api/my/news");
		// my/news counts the unread notifications in total and per category.
		assertTrue(news, news.contains("\"total\":2") && news.contains("\"manager\":1") && news.contains("\"external\":1"));
		String managers = data(dan, "/api/my/noti/manager");
		assertTrue(managers, managers.contains("A survey waits") && !managers.contains("Ticket 5"));

		// readall is a GET that marks every notification read.
		assertEquals(200, dan.get(GoServer.userUrl("/api/my/noti/readall")).status);
		assertEquals("0", data(dan, "/api/home/noti/count"));
		assertEquals("[]", data(dan, "/api/my/noti/unread"));

		// One notification is deleted by id, then DELETE on the collection clears the rest.
		assertEquals(200, dan.send("DELETE", GoServer.userUrl("/api/my/noti/" + firstId(managers)), null).status);
		String left = data(dan, "/api/my/noti");
		assertTrue(left, left.contains("Ticket 5") && !left.contains("A survey waits"));
		assertEquals(200, dan.send("DELETE", GoServer.userUrl("/api/my/noti"), null).status);
		assertEquals("[]", data(dan, "/api/my/noti"));
	}

	@Test
	public void unreadListReadsWhatItShowsAndNobodyReadsAnothersNotification() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		Http admin = signIn("admin", "admin-pass-1");
		assertEquals(200, send(alice, "EXTERNAL_NOTI", "Backup done", "https://ops.example.org/backup", 1).status);
		// Listing the unread entries marks them read, so the second call returns an empty list.
		String unread = data(admin, "/api/my/noti/unread");
		assertTrue(unread, unread.contains("Backup done") && unread.contains("\"read\":false"));
		assertEquals("[]", data(admin, "/api/my/noti/unread"));

		long id = firstId(unread);
		// alice sent the notification but is not its receiver, so read, delete and the link all
		// answer as if it did not exist.
		assertEquals(404, alice.send("PUT", GoServer.userUrl("/api/noti/" + id + "/read"), null).status);
		assertEquals(404, alice.send("DELETE", GoServer.userUrl("/api/my/noti/" + id), null).status);
		// Stripping the scheme and host lets the check hold for an absolute or a relative Location
		// header.
		assertEquals("/go/error/404", alice.get(GoServer.userUrl("/link/noti/" + id)).location.replaceFirst("^https?://[^/]+", ""));
		// Unknown category names are refused with 400, whether in the path or in the categories
		// parameter.
		assertEquals(400, alice.get(GoServer.userUrl("/api/my/noti/nonsense")).status);
		assertEquals(400, alice.get(GoServer.userUrl("/api/home/noti?categories=nonsense")).status);
	}

	@Test
	public void notificationNeedsReceiversOfTheCompanyAndAnInternalLinkForInternalCategories() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		// 201 is another company's user and 9999 is nobody; manager notifications need an in-site
		// link, so absolute and protocol-relative outside URLs fail, and an empty message fails
		// too.
		assertEquals("another company's user", 400, send(alice, "EXTERNAL_NOTI", "Hi", "https://x.example.org", 201).status);
		assertEquals("no such user", 400, send(alice, "EXTERNAL_NOTI", "Hi", "https://x.example.org", 9999).status);
		assertEquals(400, send(alice, "MANAGER_NOTI", "[board] Hi", "https://elsewhere.example.org", 3).status);
		assertEquals(400, send(alice, "MANAGER_NOTI", "[board] Hi", "//elsewhere.example.org", 3).status);
		assertEquals(400, send(alice, "EXTERNAL_NOTI", "", "https://x.example.org", 3).status);
	}

	@Test
	public void notificationAndPushSettingsAreSavedAndRead() throws Exception {
		Http admin = signIn("admin", "admin-pass-1");
		// Only the categories sent change; unsent ones such as mail stay on.
		Reply saved = admin.post(GoServer.userUrl("/api/user/notisetting"), "{\"desktopNoti\":false,\"categories\":{\"channel\":false}}");
		assertEquals(saved.body, 200, saved.status);
		String setting = data(admin, "/api/user/notisetting");
		assertTrue(setting, setting.contains("\"desktopNoti\":false") && setting.contains("\"channel\":false") && setting.contains("\"mail\":true"));
		assertEquals(400, admin.post(GoServer.userUrl("/api/user/notisetting"), "{\"categories\":{\"nonsense\":false}}").status);

		Reply mobile = admin.post(GoServer.userUrl("/api/user/mobile/notisetting"),
				"{\"sound\":false,\"vibration\":true,\"preview\":false,\"doNotDisturb\":true,\"doNotDisturbStart\":\"22:00\",\"doNotDisturbEnd\":\"07:00\"}");
		assertEquals(mobile.body, 200, mobile.status);
		String app = data(admin, "/api/user/mobile/notisetting");
		assertTrue(app, app.contains("\"sound\":false") && app.contains("\"preview\":false") && app.contains("\"doNotDisturbStart\":\"22:00\""));
		// 25:00 is not a time of day, so the whole mobile setting is refused.
		assertEquals(400, admin.post(GoServer.userUrl("/api/user/mobile/notisetting"), "{\"doNotDisturb\":true,\"doNotDisturbStart\":\"25:00\",\"doNotDisturbEnd\":\"07:00\"}").status);

		// Turning push off for mail alone leaves board and the overall setting on.
		assertEquals(200, admin.send("PUT", GoServer.userUrl("/api/user/push"), "{\"category\":\"mail\",\"pushOn\":false}").status);
		assertTrue(data(admin, "/api/user/push/mail").contains("\"pushOn\":false"));
		assertTrue("the others follow the setting for all", data(admin, "/api/user/push/board").contains("\"pushOn\":true"));
		assertTrue(data(admin, "/api/user/push").contains("\"pushOn\":true"));

		Http alice = signIn("alice", "alice-pass-1");
		// The channel category was turned off for admin above, so this notification is not stored.
		assertEquals(200, send(alice, "CHANNEL_NOTI", "Lunch menu", "https://lunch.example.org", 1).status);
		assertFalse("a category turned off gets no notification", data(admin, "/api/my/noti").contains("Lunch menu"));
	}

	@Test
	public void managerNotificationOpensOnTheMobileAppOnlyForAppsWithMobileManagerPages() throws Exception {
		Http alice = signIn("alice", "alice-pass-1");
		assertEquals(200, send(alice, "MANAGER_NOTI", "[survey] Survey 7 waits", "/app/survey/7", 1).status);
		assertEquals(200, send(alice, "MANAGER_NOTI", "[appr] Form 9 waits", "/app/appr/form/9", 1).status);
		String list = data(signIn("admin", "admin-pass-1"), "/api/my/noti");

		// Cookies from the mobile login reply are gathered here and sent on each later mobile
		// request.
		List<String> cookies = new ArrayList<>();
		HttpURLConnection login = mobileRequest("/api/login", cookies);
		login.setRequestMethod("POST");
		login.setDoOutput(true);
		login.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = login.getOutputStream()) {
			out.write("{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, login.getResponseCode());
		for (String setCookie : login.getHeaderFields().get("Set-Cookie")) {
			// Only the name=value part of each Set-Cookie is kept.
			cookies.add(setCookie.split(";", 2)[0]);
		}
		// For the Android agent the survey link opens its page while the approval link goes to
		// error 424, since only the survey app has a mobile manager page.
		String survey = mobileRequest("/link/noti/" + idOf(list, "Survey 7 waits"), cookies).getHeaderField("Location");
		assertTrue(survey, survey.endsWith("/go/app/survey/7"));
		String appr = mobileRequest("/link/noti/" + idOf(list, "Form 9 waits"), cookies).getHeaderField("Location");
		assertTrue(appr, appr.endsWith("/go/error/424"));
	}

	private static long idOf(String list, String message) {
		// Finds the id of the entry whose text between the id and its closing brace holds the
		// message; the message is used as a regex, so it must contain no special characters.
		Matcher id = Pattern.compile("\"id\":(\\d+),[^}]*" + message).matcher(list);
		assertTrue(list, id.find());
		return Long.parseLong(id.group(1));
	}

	/** A request as the Android app sends it, with the session cookies taken so far. */
	private static HttpURLConnection mobileRequest(String path, List<String> cookies) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(GoServer.userUrl(path)).openConnection();
		// Redirects are not followed so that the Location header can be read, and the GO-Agent
		// header marks the request as coming from the Android app.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("GO-Agent", "GO-Android");
		if (!cookies.isEmpty()) {
			connection.setRequestProperty("Cookie", String.join("; ", cookies));
		}
		return connection;
	}
}
