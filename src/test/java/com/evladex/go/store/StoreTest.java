/*
 * Drives the store flow end to end against the running program and a stub app store: the product
 * listing, applying, the store's approval and cancellation callbacks, single sign-on tokens, user
 * terms and store configs. Class setup starts the shared server, then the stub, and only then
 * points the program at the stub and gives it the registration key, so every test relies on that
 * order. All tests share one database. Callbacks go to the user side's /store paths and carry the
 * key in their JSON body.
 */
package com.evladex.go.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.AppStoreStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Store products are applied for by store admins and stay unpaid until the app store approves
 * them through its keyed callbacks; only products in use give SSO data.
 */
public class StoreTest {

	/**
	 * The key the program is configured with; a callback passes the key check only when its "key"
	 * field equals it.
	 */
	private static final String KEY = "test-store-key";
	private static AppStoreStub store;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		// Port 0 lets the stub take any free port; its url() is then written into the config, so
		// the stub must be up before the config rows are set.
		store = AppStoreStub.start(0);
		// MERGE ... KEY (name) inserts the row or replaces its value, so a rerun or another class
		// setting the same name does not fail on a duplicate key.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('store_api_url', '" + store.url() + "')");
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('store_registration_key', '" + KEY + "')");
	}

	@AfterClass
	public static void stop() {
		store.stop();
	}

	/**
	 * Signs in on the user side of company 1, where the password is the user name plus "-pass-1",
	 * so "admin" uses "admin-pass-1"; any status but 200 fails the test at once.
	 */
	static Http signIn(String user) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	private static String field(String json, String name) {
		// Takes the raw text after "name": with an optional opening quote, up to the next quote,
		// comma or closing brace. For {"status":"UNPAID"} it gives UNPAID, for {"data":true} it
		// gives true. Only the first match counts.
		Matcher matcher = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		assertTrue(json, matcher.find());
		return matcher.group(1);
	}

	/**
	 * Callbacks carry no session, since a new client is made each time, so only the key in the
	 * body can authorize them.
	 */
	private static Reply callback(String path, String json) throws Exception {
		return new Http().post(GoServer.userUrl("/store" + path), json);
	}

	@Test
	public void registrationStaysUnpaidUntilTheStoreApprovesIt() throws Exception {
		Http admin = signIn("admin");
		Reply all = admin.get(GoServer.userUrl("/api/store/products/all?keyword=drive"));
		// Before any application the product is listed with status NONE.
		assertTrue(all.body, all.body.contains("\"code\":\"drive\"") && all.body.contains("\"status\":\"NONE\"") && !all.body.contains("poll"));

		Reply applied = admin.post(GoServer.userUrl("/api/store/service/registration"), "{\"storeProductId\":1100}");
		assertEquals(applied.body, 200, applied.status);
		assertEquals("UNPAID", field(applied.body, "status"));
		assertTrue(applied.body, applied.body.contains(store.url() + "/pay/"));
		// A second application for the same product while one is pending is refused.
		assertEquals(400, admin.post(GoServer.userUrl("/api/store/service/registration"), "{\"storeProductId\":1100}").status);
		assertTrue(!admin.get(GoServer.userUrl("/api/store/products/my")).body.contains("\"code\":\"drive\""));
		// An unpaid product is not in use, so it has no SSO data yet.
		assertEquals(403, admin.get(GoServer.userUrl("/api/store/service/sso/data?storeProductId=1100")).status);

		String applyId = store.lastApplyId();
		assertEquals("registration 6f1c2a4e-0000-4000-8000-000000000001 drive", store.getApplication(applyId));
		// The JSON is left without its opening brace so each call below can prepend either "{"
		// alone or "{" with a key field.
		String approval = "\"applyId\":\"" + applyId + "\",\"result\":\"APPROVED\"}";
		assertEquals(403, callback("/v1/approval/result", "{" + approval).status);
		assertEquals(403, callback("/v1/approval/result", "{\"key\":\"guess\"," + approval).status);
		assertEquals(200, callback("/v1/approval/result", "{\"key\":\"" + KEY + "\"," + approval).status);
		// Replaying an approval that was already accepted gives 400, not a second activation.
		assertEquals(400, callback("/v1/approval/result", "{\"key\":\"" + KEY + "\"," + approval).status);

		Reply mine = admin.get(GoServer.userUrl("/api/store/products/my"));
		assertTrue(mine.body, mine.body.contains("\"code\":\"drive\"") && mine.body.contains("\"status\":\"ACTIVE\""));

		Reply sso = admin.get(GoServer.userUrl("/api/store/service/sso/data?storeProductId=1100"));
		assertEquals(sso.body, 200, sso.status);
		String token = field(sso.body, "apiToken");
		// The store checks a token by posting it back: the issued token is accepted and an
		// invented one gets 403.
		assertEquals(200, callback("/v1/auth/token", "{\"key\":\"" + KEY + "\",\"apiToken\":\"" + token + "\"}").status);
		assertEquals(403, callback("/v1/auth/token", "{\"key\":\"" + KEY + "\",\"apiToken\":\"made-up\"}").status);
		assertEquals(200, admin.post(GoServer.userUrl("/api/store/service/sso"), "{\"storeProductId\":1100}").status);
		// Asking for SSO makes the program hand the stub a token for the product, and it must
		// differ from the one returned above.
		assertTrue(store.getSsoToken("drive") != null && !store.getSsoToken("drive").equals(token));

		Reply cancel = admin.post(GoServer.userUrl("/api/store/service/cancel"), "{\"storeProductId\":1100}");
		assertEquals("CANCEL_WAITING", field(cancel.body, "status"));
		// lastApplyId now gives the cancellation's application, since the cancel request made a
		// new one after the registration.
		assertEquals(200, callback("/v1/cancel/result", "{\"key\":\"" + KEY + "\",\"applyId\":\"" + store.lastApplyId() + "\",\"result\":\"APPROVED\"}").status);
		assertTrue(admin.get(GoServer.userUrl("/api/store/drive")).body.contains("\"status\":\"CANCELED\""));
	}

	@Test
	public void aPaidProductIsInUseAtOnceAndOnlyStoreAdminsApply() throws Exception {
		// Tells the stub that the identifier it saw in applications has already paid for the
		// product coded poll, so applying for it skips the unpaid stage.
		store.setPaid("6f1c2a4e-0000-4000-8000-000000000001", "poll");
		Http alice = signIn("alice");
		// A user who is not a store admin may not apply.
		assertEquals(403, alice.post(GoServer.userUrl("/api/store/service/registration"), "{\"storeProductId\":1101}").status);
		assertEquals("false", field(alice.get(GoServer.userUrl("/api/store/checkadmin")).body, "data"));

		Http admin = signIn("admin");
		assertEquals("true", field(admin.get(GoServer.userUrl("/api/store/checkadmin")).body, "data"));
		Reply applied = admin.post(GoServer.userUrl("/api/store/service/registration"), "{\"storeProductId\":1101}");
		assertEquals("ACTIVE", field(applied.body, "status"));
		// An unknown product id gives 404.
		assertEquals(404, admin.post(GoServer.userUrl("/api/store/service/registration"), "{\"storeProductId\":999}").status);
		// the product has no single sign-on
		assertEquals(400, admin.get(GoServer.userUrl("/api/store/service/sso/data?storeProductId=1101")).status);
	}

	@Test
	public void userTermsAndConfigs() throws Exception {
		Http bob = signIn("bob");
		// Terms start unagreed; posting agreed=true stores and returns true; a query with no
		// productId answers false.
		assertEquals("false", field(bob.get(GoServer.userUrl("/api/store/user/term?productId=1100")).body, "data"));
		assertEquals("true", field(bob.post(GoServer.userUrl("/api/store/user/term?productId=1100&agreed=true"), null).body, "data"));
		assertEquals("true", field(bob.get(GoServer.userUrl("/api/store/user/term?productId=1100")).body, "data"));
		assertEquals("false", field(bob.get(GoServer.userUrl("/api/store/user/term")).body, "data"));

		// A plain user can't write store configs from the user side; the admin side has its own
		// login and session.
		assertEquals(403, bob.post(GoServer.userUrl("/api/store/config"), "{\"name\":\"banner\",\"value\":\"off\"}").status);
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}").status);
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/store/config"), "{\"name\":\"banner\",\"value\":\"off\"}").status);
		// A value set on the admin side shows up in the configs read on the user side.
		assertTrue(bob.get(GoServer.userUrl("/api/store/configs")).body.contains("{\"name\":\"banner\",\"value\":\"off\"}"));
		// a site admin may not close the store of every company
		assertEquals(403, admin.post(GoServer.adminUrl("/ad/api/store/service/config"), "{\"use\":false}").status);
		// After the refused change the store service is still on.
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/store/service/config")).body.contains("\"use\":true"));
	}
}
