/*
 * Tests OpenAPI v2 under /openapi2/v1 with tokens from OAuthClients. The class setup starts the
 * server and registers one client of company 1 with the org, user and noti scopes. User APIs take
 * a user token and act as its user. Server APIs take a client token and an accountId naming the
 * requester, whose site and rights decide what is allowed. Further tests check scope refusals,
 * forged, missing and expired tokens, the admin's call statistics, and the Swagger documents
 * served without a token. One test creates a department and deletes its row again so the org chart
 * stays as the others expect.
 */
package com.evladex.go.core.openapi2;

import static com.evladex.go.core.oauth.OAuthClients.call;
import static com.evladex.go.core.oauth.OAuthClients.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.core.oauth.OAuthClients.Answer;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;

/**
 * OpenAPI v2: user APIs with a user token, server APIs with a client token and an accountId, the
 * client's scope and the requester's rights, the call statistics and the Swagger documents.
 */
public class OpenApi2Test {

	/**
	 * {clientId, clientSecret} of the shared client.
	 */
	private static String[] client;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		client = OAuthClients.register("OpenAPI Partner", "org,user,noti");
	}

	/**
	 * Builds a v1 URL, e.g. v1("/user/profile/3") gives
	 * GoServer.userUrl("/openapi2/v1/user/profile/3").
	 */
	private static String v1(String path) {
		return GoServer.userUrl("/openapi2/v1" + path);
	}

	@Test
	public void aUserTokenReadsAndWritesAndTheCallsShowInTheStatistics() throws Exception {
		String token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");

		// The keyword eng must match Engineering and leave out Design.
		Answer depts = call("GET", v1("/org/departments?keyword=eng"), token, null);
		assertEquals(depts.body, 200, depts.status);
		assertTrue(depts.body, depts.body.contains("\"name\":\"Engineering\"") && !depts.body.contains("Design"));
		Answer members = call("GET", v1("/org/department/501/members"), token, null);
		assertEquals(members.body, 200, members.status);
		assertTrue(members.body.contains("\"name\":\"Bob Lee\""));
		Answer profile = call("GET", v1("/user/profile/3"), token, null);
		assertEquals("bob@example.com", field(profile.body, "email"));

		// Changes the token user's own profile, which the answer echoes back.
		Answer saved = call("PUT", v1("/user/profile/2"), token, "{\"job\":\"Backend\",\"birthday\":\"1991-02-03\"}");
		assertEquals(saved.body, 200, saved.status);
		assertEquals("Backend", field(saved.body, "job"));
		// another user's profile is his or his site admin's to change
		assertEquals(403, call("PUT", v1("/user/profile/3"), token, "{\"job\":\"x\"}").status);

		Http admin = new Http();
		admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}");
		// Statistics are filtered by the shared client's id; the refused PUT above must appear as
		// one failed call.
		Http.Reply stats = admin.get(GoServer.adminUrl("/ad/api/stat/openapi2?clientId=" + client[0]));
		assertEquals(stats.body, 200, stats.status);
		assertTrue(stats.body, stats.body.contains("\"category\":\"org\"") && stats.body.contains("\"httpMethod\":\"PUT\"")
				&& stats.body.contains("\"failCount\":1"));
	}

	@Test
	public void serverApisTakeAClientTokenAndARequesterOfTheClientsSite() throws Exception {
		String token = OAuthClients.clientToken(client);

		// Sorted by koName, Designer must come before Manager in the body.
		Answer positions = call("GET", v1("/server/org/position/sort/list?accountId=1&property=koName"), token, null);
		assertEquals(positions.body, 200, positions.status);
		assertTrue(positions.body.indexOf("Designer") < positions.body.indexOf("Manager"));
		// A new department with code SLS under department 500.
		Answer created = call("POST", v1("/server/org/department?accountId=1"), token, "{\"name\":\"Sales\",\"code\":\"SLS\",\"parentId\":500}");
		assertEquals(created.body, 200, created.status);
		assertEquals("Sales", field(created.body, "name"));
		// Reusing the code SLS is refused with 400.
		assertEquals(400, call("POST", v1("/server/org/department?accountId=1"), token, "{\"name\":\"Again\",\"code\":\"SLS\"}").status);
		// the org chart of company 1 is what the other tests read
		GoServer.execute("DELETE FROM go_departments WHERE company_id = 1 AND code = 'SLS'");

		// erin is of another site; alice is no site admin
		assertEquals(403, call("GET", v1("/server/org/position/sort/list?accountId=201"), token, null).status);
		// Account 2 is of company 1 but no site admin, so creating a department is refused.
		assertEquals(403, call("POST", v1("/server/org/department?accountId=2"), token, "{\"name\":\"X\"}").status);
		// a company client calls server APIs only; the site list is the system admin's, a site is its admin's too
		assertEquals(403, call("GET", v1("/org/departments"), token, null).status);
		// Listing all sites needs a system admin, which account 1 is not.
		assertEquals(403, call("GET", v1("/server/company/list?accountId=1"), token, null).status);
		// Reading its own site is allowed for the site admin.
		assertEquals("example.com", field(call("GET", v1("/server/company/1?accountId=1"), token, null).body, "domainName"));
	}

	@Test
	public void theSystemAdminReadsTheNodesAndLicenceAndManagesMailDomains() throws Exception {
		String token = OAuthClients.clientToken(client);
		// sysadmin (1300) is the system admin of another site
		Answer license = call("GET", v1("/server/system/license?accountId=1300"), token, null);
		// Account 1300 may read the licence because it is a system admin, even of another site.
		assertEquals(license.body, 200, license.status);
		assertTrue(license.body, license.body.contains("\"mobile\":false"));
		// Account 1 is only a site admin, so the licence is refused.
		assertEquals(403, call("GET", v1("/server/system/license?accountId=1"), token, null).status);
		assertTrue(call("GET", v1("/server/system/host?accountId=1300"), token, null).body.contains("\"hostName\""));

		// Creates a mail domain with one virtual domain.
		Answer domain = call("POST", v1("/server/system/domain?accountId=1300"), token,
				"{\"mailDomain\":\"partner.example.net\",\"virtualDomains\":[\"partner-alias.example.net\"]}");
		assertEquals(domain.body, 200, domain.status);
		// Searching by keyword partner must return the virtual domain just stored.
		Answer found = call("GET", v1("/server/system/domains?accountId=1300&keyword=partner"), token, null);
		assertTrue(found.body, found.body.contains("\"virtualDomains\":[\"partner-alias.example.net\"]"));
		// An unknown domain id gives 400, not 404.
		assertEquals(400, call("GET", v1("/server/system/domain/987654?accountId=1300"), token, null).status);
	}

	@Test
	public void theClientsScopeAndForgedOrMissingTokensAreRefused() throws Exception {
		// A client with only the org scope, so noti calls fall outside it.
		String[] orgOnly = OAuthClients.register("Org Reader", "org");
		String token = OAuthClients.userToken(orgOnly, "bob", "bob-pass-1");
		assertEquals(200, call("GET", v1("/org/department/502"), token, null).status);
		// Out-of-scope calls answer 403 with the code PERMISSION_DENIED.
		Answer outOfScope = call("GET", v1("/noti/setting"), token, null);
		assertEquals(403, outOfScope.status);
		assertEquals("PERMISSION_DENIED", field(outOfScope.body, "code"));

		// Both a forged token and no token at all are refused with 401.
		Answer forged = call("GET", v1("/org/department/502"), OAuthClients.tamper(token), null);
		assertEquals(401, forged.status);
		assertEquals(401, call("GET", v1("/org/department/502"), null, null).status);

		// A negative lifetime makes the token issued below already expired; the finally always
		// removes the row.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('oauth_token_expire_seconds', '-10')");
		try {
			token = OAuthClients.userToken(orgOnly, "bob", "bob-pass-1");
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'oauth_token_expire_seconds'");
		}
		Answer expired = call("GET", v1("/org/department/502"), token, null);
		assertEquals(401, expired.status);
		// OpenAPI v2 reports expiry as the code EXPIRED_TOKEN in its own error body.
		assertEquals("EXPIRED_TOKEN", field(expired.body, "code"));
	}

	@Test
	public void aUserTokenSendsNotificationsAndKeepsItsNotificationSettings() throws Exception {
		String token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		// One notification to user 3 counts as one sent.
		Answer sent = call("POST", v1("/noti/send"), token, "{\"message\":\"Build done\",\"linkUrl\":\"/app/home\",\"receiverIds\":[3]}");
		assertEquals(sent.body, 200, sent.status);
		assertEquals("1", field(sent.body, "count"));
		// Receiver 201 is not of the sender's site, so the send is refused with 400.
		assertEquals(400, call("POST", v1("/noti/send"), token, "{\"message\":\"x\",\"linkUrl\":\"/app/home\",\"receiverIds\":[201]}").status);

		// The web setting answer echoes the stored desktopNoti value.
		Answer web = call("PUT", v1("/noti/setting/web"), token, "{\"desktopNoti\":false}");
		assertEquals("false", field(web.body, "desktopNoti"));
		// doNotDisturb in the mobile settings is refused with 400.
		Answer mobile = call("PUT", v1("/noti/setting/mobile"), token, "{\"doNotDisturb\":true}");
		assertEquals(400, mobile.status);
	}

	@Test
	public void theSwaggerDocumentsAreServedWithoutAToken() throws Exception {
		// The resource list needs no token.
		Answer resources = call("GET", GoServer.userUrl("/openapi2/swagger-resources"), null, null);
		assertEquals(resources.body, 200, resources.status);
		String docsUrl = field(resources.body, "url").replace("\\u003d", "=");
		Answer docs = call("GET", GoServer.userUrl("/openapi2" + docsUrl), null, null);
		assertEquals(docs.body, 200, docs.status);
		// The document must list a server API path and the server auth scheme.
		assertTrue(docs.body.contains("/v1/server/org/departments") && docs.body.contains("Server OpenAPI Auth"));
	}
}
