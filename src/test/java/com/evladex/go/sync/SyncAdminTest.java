/*
 * Exercises the admin-side sync API for accounts, departments and department members, each
 * addressed by a key in the URL path. One class-wide setup starts the server and a mail admin
 * service, then stores that service's URL in go_system_configs so that account creation reaches
 * it. It then signs in a site admin of company 2500, whose session both tests share through send.
 * Each test checks the HTTP status, then reads the resulting rows back with SQL or looks the
 * account up on the mail service.
 */
package com.evladex.go.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * Doms Co's site admin syncs accounts, departments and members by their keys (e-mail id,
 * employee number, department code) on the admin side.
 */
public class SyncAdminTest {

	private static MailAdminStub mailServer;
	private static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		mailServer = MailAdminStub.start(0);
		// MERGE with KEY (name) updates an existing row, so running setup again against the same
		// database does not fail on a duplicate name.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_admin_url', '" + mailServer.url() + "')");
		// Every SQL check below filters on company_id = 2500 to match the company of this session.
		admin = PartnerSupport.adminSignIn("domsadmin", 2500);
	}

	@AfterClass
	public static void stop() {
		mailServer.stop();
	}

	/**
	 * Joins a path relative to the sync API onto the admin URL; json is null for requests sent
	 * without a body.
	 */
	private static Reply send(String method, String path, String json) throws Exception {
		return admin.send(method, GoServer.adminUrl("/ad/api/sync" + path), json);
	}

	@Test
	public void accountsAreAddedChangedAndSwitchedByTheirKeys() throws Exception {
		Reply added = send("POST", "/account", "{\"emailId\":\"uma\",\"password\":\"Legacy-pass-1\",\"name\":\"Uma Ro\",\"employeeNumber\":\"D2570\"}");
		assertEquals(added.body, 200, added.status);
		assertEquals("uma@doms.example.org Uma Ro", PartnerSupport.query("SELECT email, name FROM go_users WHERE login_id = 'uma' AND company_id = 2500"));
		assertEquals("Uma Ro", mailServer.getAccount("uma@doms.example.org").get("name"));
		// Sending an emailId that already exists is expected to be refused with 400, and so is an
		// unknown positionCode on the next line.
		assertEquals(400, send("POST", "/account", "{\"emailId\":\"uma\",\"password\":\"Legacy-pass-1\"}").status);
		assertEquals(400, send("POST", "/account", "{\"emailId\":\"vic\",\"password\":\"Legacy-pass-1\",\"positionCode\":\"NOPE\"}").status);
		// no more active accounts than the user licence from DOMS allows
		GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id) VALUES (2517, 2500, 'SITE', 'account_quota', '1')");
		// The quota row is deleted in finally, so a failed assertion does not leave the limit of 1
		// in place for the other test.
		try {
			assertEquals(400, send("POST", "/account", "{\"emailId\":\"vic\",\"password\":\"Legacy-pass-1\"}").status);
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 2517");
		}

		assertEquals(200, send("PUT", "/account/by/emailid/uma", "{\"name\":\"Uma Rowe\"}").status);
		assertEquals("Uma Rowe", PartnerSupport.query("SELECT name FROM go_users WHERE login_id = 'uma' AND company_id = 2500"));
		// uma was created with employeeNumber D2570, so stopping by empno and then reading by
		// emailid shows that both keys reach the same account.
		assertEquals(200, send("PUT", "/account/by/empno/D2570/status", "{\"status\":\"stop\"}").status);
		assertTrue(send("GET", "/account/by/emailid/uma/status", null).body.contains("\"messageId\":\"stop\""));
		// Only some status values are accepted; "deleted" gives 400, and an unknown employee
		// number also gives 400 rather than 404.
		assertEquals(400, send("PUT", "/account/by/empno/D2570/status", "{\"status\":\"deleted\"}").status);
		assertEquals(400, send("GET", "/account/by/empno/NO-SUCH/status", null).status);
	}

	@Test
	public void departmentsAndMembersFollowTheirCodes() throws Exception {
		assertEquals(200, send("POST", "/department", "{\"code\":\"S-HR\",\"name\":\"People\"}").status);
		Reply pay = send("POST", "/department", "{\"code\":\"S-PAY\",\"name\":\"Payroll\",\"parentCode\":\"S-HR\"}");
		assertTrue(pay.body, pay.body.contains("\"parentCode\":\"S-HR\""));
		assertEquals(200, send("PUT", "/department/S-PAY", "{\"name\":\"Pay\"}").status);
		assertEquals(200, send("PUT", "/department/move/S-PAY", "{\"sortOrder\":1}").status);
		// The query joins each department to its parent to read the name and the parent code in
		// one row; after the move, S-PAY is expected under ROOT rather than S-HR.
		assertEquals("Pay ROOT", PartnerSupport.query("SELECT d.name, p.code FROM go_departments d JOIN go_departments p ON d.parent_id = p.id WHERE d.company_id = 2500 AND d.code = 'S-PAY'"));

		Reply member = send("POST", "/deptmember", "{\"deptCode\":\"S-HR\",\"emailId\":\"dora\",\"type\":\"master\"}");
		assertTrue(member.body, member.body.contains("\"type\":\"master\""));
		assertEquals(200, send("PUT", "/deptmember/emailid/move/dora", "{\"deptCode\":\"S-HR\",\"targetDeptCode\":\"S-PAY\"}").status);
		// The test relies on emailId dora, employee number D2501 and user id 2501 all naming the
		// same seeded user.
		assertEquals("S-PAY", PartnerSupport.query("SELECT d.code FROM go_dept_members m JOIN go_departments d ON m.dept_id = d.id WHERE m.user_id = 2501"));
		assertEquals(200, send("DELETE", "/deptmember/empno/D2501", "{\"deptCode\":\"S-PAY\"}").status);
		// The expected result means no member row is left after the delete.
		assertEquals("", PartnerSupport.query("SELECT id FROM go_dept_members WHERE user_id = 2501"));

		assertEquals(200, send("DELETE", "/department/S-HR", null).status);
		// Deleting a department keeps its row and only sets deleted to TRUE.
		assertEquals("TRUE", PartnerSupport.query("SELECT deleted FROM go_departments WHERE company_id = 2500 AND code = 'S-HR'"));
		// An unknown code on update gives 404, while a create without a code gives 400.
		assertEquals(404, send("PUT", "/department/NO-SUCH", "{\"name\":\"x\"}").status);
		assertEquals(400, send("POST", "/department", "{\"name\":\"No Code\"}").status);
	}
}
