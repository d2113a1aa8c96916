/*
 * Exercises the OAuth server through the HTTP helpers in OAuthClients. The class setup starts the
 * Go server and registers one client of company 1 with the org, user and noti scopes. From it the
 * tests draw user tokens (password grant) and client tokens (client credentials). They call
 * /oauth/rs resources with user tokens and /oauth/client/rs resources with client tokens, checking
 * statuses and JSON fields. These include refusals for forged, expired, out-of-site and
 * deleted-client tokens. Tests that change go_system_configs remove their rows again so the shared
 * server keeps its defaults.
 */
package com.evladex.go.core.oauth;

import static com.evladex.go.core.oauth.OAuthClients.call;
import static com.evladex.go.core.oauth.OAuthClients.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients.Answer;
import com.evladex.go.stubs.OAuthSystemStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;

/**
 * The OAuth server: a client the site admin registers gets tokens from /oauth/token and reads the
 * resources of the user a token names; wrong, forged and expired tokens are refused.
 */
public class OAuthServerTest {

	/**
	 * {clientId, clientSecret} of the shared client, set once before any test.
	 */
	private static String[] client;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		client = OAuthClients.register("Partner App", "org,user,noti");
	}

	@Test
	public void registeredClientGetsAUserTokenThatReadsItsUserAndATamperedOneIsRefused() throws Exception {
		String token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");

		// A null JSON argument makes call send no body and no Content-Type.
		Answer me = call("GET", GoServer.userUrl("/oauth/rs/user"), token, null);
		assertEquals(me.body, 200, me.status);
		assertEquals("alice@example.com", field(me.body, "email"));
		assertEquals("Alice Kim", field(me.body, "userName"));

		// tamper changes one character of the signature; the resource must answer 401 with the
		// OAuth error invalid_token.
		Answer forged = call("GET", GoServer.userUrl("/oauth/rs/user"), OAuthClients.tamper(token), null);
		assertEquals(401, forged.status);
		assertEquals("invalid_token", field(forged.body, "error"));
	}

	@Test
	public void tokenEndpointRefusesAWrongClientSecretAWrongPasswordAndAUserOfAnotherSite() throws Exception {
		// A right client id with a wrong secret fails client authentication: 401 with
		// invalid_client.
		Answer wrongSecret = OAuthClients.token(new String[] {client[0], "not-the-secret"}, "grant_type=client_credentials");
		assertEquals(401, wrongSecret.status);
		assertEquals("invalid_client", field(wrongSecret.body, "error"));

		// A wrong user password is a grant error, 400 with invalid_grant, not a client error.
		Answer wrongPassword = OAuthClients.token(client, "grant_type=password&username=alice&password=wrong");
		assertEquals(400, wrongPassword.status);
		assertEquals("invalid_grant", field(wrongPassword.body, "error"));

		// erin is of company 200, the client of company 1
		assertEquals(400, OAuthClients.token(client, "grant_type=password&username=erin%40other.example.org&password=erin-pass-1").status);
		// A refresh_token grant with an unknown refresh token is refused with 400.
		assertEquals(400, OAuthClients.token(client, "grant_type=refresh_token&refresh_token=x").status);
		// a login id names a user of the client's site
		assertTrue(OAuthClients.userToken(client, "bob", "bob-pass-1").length() > 100);
	}

	@Test
	public void anExpiredTokenIsRefusedAsExpired() throws Exception {
		// A lifetime of -10 seconds makes any token issued while the row exists already expired
		// when it is used.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('oauth_token_expire_seconds', '-10')");
		String token;
		// The finally removes the row even when issuing fails, so the other tests keep normal
		// lifetimes; token is definitely assigned after the block since the try either assigns it
		// or throws.
		try {
			token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'oauth_token_expire_seconds'");
		}
		// The expired token must be refused as expired, not merely as invalid.
		Answer expired = call("GET", GoServer.userUrl("/oauth/rs/minignb"), token, null);
		assertEquals(401, expired.status);
		assertTrue(expired.body, expired.body.contains("expired"));
	}

	@Test
	public void aClientTokenReadsUsersAndGetsUserTokensForItsOwnSiteOnly() throws Exception {
		String clientToken = OAuthClients.clientToken(client);

		// A client token reads any user of its site by id, here user 3.
		Answer user = call("GET", GoServer.userUrl("/oauth/client/rs/user/3"), clientToken, null);
		assertEquals(user.body, 200, user.status);
		assertEquals("bob@example.com", field(user.body, "email"));

		// The client token asks for a user token for an address of its site; that token must then
		// act as the named user on /oauth/rs.
		Answer issued = call("GET", GoServer.userUrl("/oauth/client/rs/user/token?email=bob%40example.com"), clientToken, null);
		assertEquals(issued.body, 200, issued.status);
		Answer bob = call("GET", GoServer.userUrl("/oauth/rs/user"), field(issued.body, "access_token"), null);
		assertEquals("Bob Lee", field(bob.body, "userName"));

		// An address of company 200 is outside the client's site, so no token is issued: 403.
		assertEquals(403, call("GET", GoServer.userUrl("/oauth/client/rs/user/token?email=erin%40other.example.org"), clientToken, null).status);
		// a user token is no client token
		String userToken = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		// The same user resource refuses a user token with 401, so the two token kinds are not
		// interchangeable.
		assertEquals(401, call("GET", GoServer.userUrl("/oauth/client/rs/user/3"), userToken, null).status);
	}

	@Test
	public void theUserTokenOpensTheMobileMenusAndMiniGnbOfItsUser() throws Exception {
		String token = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		// The mobile menu answer names the token's user by email.
		Answer menus = call("GET", GoServer.userUrl("/oauth/rs/mobile/menu"), token, null);
		assertEquals(menus.body, 200, menus.status);
		assertEquals("alice@example.com", field(menus.body, "email"));
		// minignb is called by POST with no body.
		Answer gnb = call("POST", GoServer.userUrl("/oauth/rs/minignb"), token, null);
		assertEquals(gnb.body, 200, gnb.status);
		assertEquals("Alice Kim", field(gnb.body, "name"));
	}

	@Test
	public void theAdminListsChangesAndDeletesClientsAndADeletedClientsTokensAreRefused() throws Exception {
		// A separate client is used so deleting it leaves the shared client and its tokens
		// untouched.
		String[] other = OAuthClients.register("Short Lived", "user");
		String token = OAuthClients.userToken(other, "bob", "bob-pass-1");
		Http admin = new Http();
		// Signs in as company 1's site admin on the Http instance used for the admin calls below.
		admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}");

		// The keyword short must find the client named Short Lived and leave out the shared
		// client.
		Http.Reply list = admin.get(GoServer.adminUrl("/ad/api/oauthclient/company/list?searchtype=name&keyword=short"));
		assertEquals(200, list.status);
		// field returns the first "id" in the body, which is the only client the filtered list
		// holds.
		String id = field(list.body, "id");
		assertTrue(list.body, list.body.contains(other[0]) && !list.body.contains(client[0]));
		// An unknown scope name is rejected with 400.
		assertEquals(400, admin.send("PUT", GoServer.adminUrl("/ad/api/oauthclient/" + id), "{\"name\":\"x\",\"scope\":\"nosuchapp\"}").status);
		Http.Reply changed = admin.send("PUT", GoServer.adminUrl("/ad/api/oauthclient/" + id), "{\"name\":\"Renamed\",\"scope\":\"user,org\"}");
		assertTrue(changed.body, changed.body.contains("\"scope\":\"user,org\""));
		// The renamed client now has the org scope, so company 1 reports an existing sync target.
		assertEquals("true", field(admin.get(GoServer.adminUrl("/ad/api/oauthsync/target/exist/1")).body, "data"));

		// The DELETE body is a JSON array of client ids.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/oauthclient"), "[" + id + "]").status);
		assertEquals(404, admin.get(GoServer.adminUrl("/ad/api/oauthclient/" + id)).status);
		// The user token issued before the delete must now be refused.
		assertEquals(401, call("GET", GoServer.userUrl("/oauth/rs/user"), token, null).status);
	}

	@Test
	public void theAdminAsksTheOAuthSystemToSyncHisSiteAndTheSyncTargetGoes() throws Exception {
		// Registers an org-scope client so company 1 has a sync target to send.
		OAuthClients.register("Sync Target", "org");
		Http admin = new Http();
		admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}");
		OAuthSystemStub system = OAuthSystemStub.start(0);
		try {
			// Points the server at the stub so the manual sync reaches it.
			GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('oauth_system_url', '" + system.url() + "')");
			assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/oauthsync/manually/1")).status);
			// The stub records what it received; the sync must have sent company 1.
			assertTrue(new Http().get(system.url() + "/sync/company").body.contains("\"companyId\":1"));
			// After a sync, company 1 no longer reports a pending sync target.
			assertEquals("false", field(admin.get(GoServer.adminUrl("/ad/api/oauthsync/target/exist/1")).body, "data"));
			// a site admin syncs his own site only
			assertEquals(403, admin.send("PUT", GoServer.adminUrl("/ad/api/oauthsync/manually/200"), null).status);
		} finally {
			// Stops the stub even if an assertion above failed.
			system.stop();
		}
		// The config still names the stopped stub, so a manual sync now fails with 400.
		assertEquals(400, admin.send("PUT", GoServer.adminUrl("/ad/api/oauthsync/manually/1"), null).status);
		// Removes the URL config so later classes sync nowhere.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'oauth_system_url'");
	}
}
