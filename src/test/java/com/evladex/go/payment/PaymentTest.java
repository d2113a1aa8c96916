/*
 * Checks the payment endpoints against a billing stub. Before any test runs, the stub's address is
 * written into the payment_api_url system config so that the server calls the stub. Tests post the
 * JSON that login builds and then read payment meta, sign in through the payment login, or look up
 * the company's partner. The stub reports the company unpaid until a test marks it paid, so the
 * UNPAID checks come before that step.
 */
package com.evladex.go.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.BillingStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The payment page's data comes from the payment service, which reports the company unpaid, and
 * is given to admins only.
 */
public class PaymentTest {

	/**
	 * This is the company uuid the server is expected to report; the payment URL asserted below is
	 * the stub URL, then /pay/, then this value.
	 */
	private static final String UUID = "6f1c2a4e-0000-4000-8000-000000000001";
	private static BillingStub billing;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		billing = BillingStub.start(0);
		// MERGE with KEY (name) inserts the row or replaces its value, so running setup again on
		// the same database does not fail on a duplicate name.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('payment_api_url', '" + billing.url() + "')");
	}

	@AfterClass
	public static void stop() {
		billing.stop();
	}

	/**
	 * Builds the login body; the password is the user name plus -pass-1, so login("admin") sends
	 * admin-pass-1.
	 */
	private static String login(String user) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}";
	}

	@Test
	public void metaShowsTheCompanyUnpaidToAdminsOnly() throws Exception {
		Http admin = new Http();
		assertEquals(200, admin.post(GoServer.userUrl("/api/login"), login("admin")).status);
		Reply meta = admin.get(GoServer.userUrl("/api/payment/meta"));
		assertEquals(meta.body, 200, meta.status);
		assertTrue(meta.body, meta.body.contains("\"companyUuid\":\"" + UUID + "\"") && meta.body.contains("\"status\":\"UNPAID\"")
				&& meta.body.contains("\"paymentUrl\":\"" + billing.url() + "/pay/" + UUID + "\""));

		Http adminSide = new Http();
		assertEquals(200, adminSide.post(GoServer.adminUrl("/ad/api/login"), login("admin")).status);
		// The admin-side meta endpoint needs its own sign-in on the admin URL and reports the same
		// unpaid status.
		assertTrue(adminSide.get(GoServer.adminUrl("/ad/api/payment/meta")).body.contains("\"status\":\"UNPAID\""));

		Http alice = new Http();
		assertEquals(200, alice.post(GoServer.userUrl("/api/login"), login("alice")).status);
		// An ordinary user is refused the meta with 403, even with a valid session.
		assertEquals(403, alice.get(GoServer.userUrl("/api/payment/meta")).status);

		// After the stub marks the company paid, the next meta read shows PAID, so meta is fetched
		// again from the stub and not kept from the first answer.
		billing.setPaid(UUID);
		assertTrue(admin.get(GoServer.userUrl("/api/payment/meta")).body.contains("\"status\":\"PAID\""));
	}

	@Test
	public void paymentLoginSignsInAdminsOnly() throws Exception {
		Reply meta = new Http().post(GoServer.userUrl("/api/payment/login"), login("admin"));
		assertEquals(meta.body, 200, meta.status);
		assertTrue(meta.body, meta.body.contains("\"email\":\"admin@example.com\""));

		Http alice = new Http();
		assertEquals(403, alice.post(GoServer.userUrl("/api/payment/login"), login("alice")).status);
		// The refused payment login leaves alice's client without a session, so an ordinary call
		// on it answers 401.
		assertEquals(401, alice.get(GoServer.userUrl("/api/alive")).status);
		assertEquals(401, new Http().post(GoServer.userUrl("/api/payment/login"), "{\"username\":\"admin\",\"password\":\"nope\",\"companyId\":1}").status);
		// The wrong password above counts as a failed login for admin; resetting the counter stops
		// failures from building up for later admin sign-ins.
		GoServer.execute("UPDATE go_users SET loginFailCount = 0 WHERE login_id = 'admin'");
	}

	@Test
	public void partnerOfTheCompany() throws Exception {
		Http bob = new Http();
		assertEquals(200, bob.post(GoServer.userUrl("/api/login"), login("bob")).status);
		// Before the insert the company has no partner row, and the API answers that with 404.
		assertEquals(404, bob.get(GoServer.userUrl("/api/payment/partner")).status);
		GoServer.execute("INSERT INTO go_payment_partners (id, companyId, name, phone, email, homepage) "
				+ "VALUES (1100, 1, 'Best Reseller', '02-555-0100', 'sales@reseller.example', 'http://reseller.example')");
		Reply partner = bob.get(GoServer.userUrl("/api/payment/partner"));
		assertTrue(partner.body, partner.body.contains("\"name\":\"Best Reseller\""));
	}
}
