/*
 * Builds a legacy H2 database in memory and registers it as a JDBC connection named legacy-2500. A
 * system admin then saves one SELECT per query type and runs the legacy sync for company 2500. The
 * seeded rows list a child department before its parent and include one account with a position
 * code that does not exist, so the run has to resolve references and report a partial failure.
 * Tests check the imported rows with SQL, the account on the mail service and the stored
 * lastResult. A second run shows that rows are updated, not added again, and a second test checks
 * the rules for saved queries and the site admin's 403.
 */
package com.evladex.go.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * A system admin keeps Doms Co's sync queries on its legacy database (an H2 database) and runs
 * them: codes, departments, accounts and members come into the groupware.
 */
public class SyncLegacyTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
	 * the server can open it later by this same URL.
	 */
	private static final String LEGACY_URL = "jdbc:h2:mem:legacy-2500;DB_CLOSE_DELAY=-1";
	private static MailAdminStub mailServer;
	private static Http system;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		mailServer = MailAdminStub.start(0);
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_admin_url', '" + mailServer.url() + "')");
		// try-with-resources closes the setup connection and statement; the tables survive because
		// of the URL option above.
		try (Connection connection = DriverManager.getConnection(LEGACY_URL, "sa", ""); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE positions (code VARCHAR(20), name VARCHAR(50))");
			statement.execute("INSERT INTO positions VALUES ('LP1', 'Chief'), ('LP2', 'Clerk')");
			// the child department comes before its parent
			statement.execute("CREATE TABLE depts (code VARCHAR(20), name VARCHAR(50), parent_code VARCHAR(20))");
			// The DEPARTMENT query below orders by code, so A-QA still comes first and the sync
			// must place it although its parent B-OPS has not been read yet.
			statement.execute("INSERT INTO depts VALUES ('A-QA', 'Quality', 'B-OPS'), ('B-OPS', 'Operations', NULL)");
			statement.execute("CREATE TABLE accounts (email_id VARCHAR(20), name VARCHAR(50), password VARCHAR(50), position_code VARCHAR(20), employee_number VARCHAR(20))");
			// ghost has position NOPE and no employee number; it is the one row expected to fail
			// in "rows 3, applied 2, failed 1".
			statement.execute("INSERT INTO accounts VALUES ('sora', 'Sora Lim', 'Legacy-pass-1', 'LP1', 'D2560'),"
					+ " ('tomas', 'Tomas Ek', 'Legacy-pass-1', 'LP2', 'D2561'), ('ghost', 'Ghost', 'Legacy-pass-1', 'NOPE', NULL)");
			statement.execute("CREATE TABLE members (dept_code VARCHAR(20), email_id VARCHAR(20), type VARCHAR(10))");
			statement.execute("INSERT INTO members VALUES ('A-QA', 'sora', 'master'), ('B-OPS', 'tomas', 'member')");
		}
		// The name legacy-2500 is the jdbcKey that every saved query refers to.
		GoServer.execute("MERGE INTO go_jdbc_configs (id, name, vendor, jdbc_url, username, password, createdAt) KEY (id)"
				+ " VALUES (2540, 'legacy-2500', 'H2', '" + LEGACY_URL + "', 'sa', '', CURRENT_TIMESTAMP)");
		system = PartnerSupport.adminSignIn("sysadmin", 1310);
	}

	@AfterClass
	public static void stop() {
		mailServer.stop();
	}

	/**
	 * The JSON is built by concatenation, so sql must not contain double quotes.
	 */
	private static Reply saveQuery(String type, String sql) throws Exception {
		return system.post(GoServer.adminUrl("/ad/api/sync/query"),
				"{\"companyId\":2500,\"queryType\":\"" + type + "\",\"jdbcKey\":\"legacy-2500\",\"query\":\"" + sql + "\"}");
	}

	@Test
	public void runsQueriesOnTheLegacyDatabase() throws Exception {
		// Queries are saved with members first and positions last; the run is still expected to
		// apply them so that every position, department and account a later row refers to already
		// exists.
		assertEquals(200, saveQuery("DEPT_MEMBER", "SELECT dept_code, email_id, type FROM members").status);
		assertEquals(200, saveQuery("ACCOUNT", "SELECT * FROM accounts").status);
		assertEquals(200, saveQuery("DEPARTMENT", "SELECT code, name, parent_code FROM depts ORDER BY code").status);
		assertEquals(200, saveQuery("POSITION", "SELECT code, name FROM positions").status);
		assertTrue(system.get(GoServer.adminUrl("/ad/api/sync/query/jdbckey?company_id=2500")).body.contains("\"name\":\"legacy-2500\""));

		Reply run = system.send("PUT", GoServer.adminUrl("/ad/api/legacy/sync?company_id=2500"), null);
		assertEquals(run.body, 200, run.status);
		assertEquals("LP1 Chief,LP2 Clerk", PartnerSupport.query("SELECT code, name FROM go_domain_codes WHERE company_id = 2500 AND code_type = 'POSITION' ORDER BY code"));
		// A-QA is expected under B-OPS, and B-OPS, whose parent_code is NULL, under ROOT.
		assertEquals("A-QA Quality B-OPS,B-OPS Operations ROOT", PartnerSupport.query("SELECT d.code, d.name, p.code FROM go_departments d"
				+ " JOIN go_departments p ON d.parent_id = p.id WHERE d.company_id = 2500 AND d.code IN ('A-QA', 'B-OPS') ORDER BY d.code"));
		assertEquals("sora Sora Lim D2560,tomas Tomas Ek D2561", PartnerSupport.query("SELECT login_id, name, employeeNumber FROM go_users WHERE company_id = 2500 AND login_id IN ('sora', 'tomas', 'ghost') ORDER BY login_id"));
		assertEquals("user", mailServer.getAccount("sora@doms.example.org").get("type"));
		// The legacy type column maps to master: "master" becomes TRUE and "member" becomes FALSE.
		assertEquals("A-QA sora TRUE,B-OPS tomas FALSE", PartnerSupport.query("SELECT d.code, u.login_id, m.master FROM go_dept_members m JOIN go_departments d ON m.dept_id = d.id"
				+ " JOIN go_users u ON m.user_id = u.id WHERE d.company_id = 2500 AND d.code IN ('A-QA', 'B-OPS') ORDER BY d.code"));
		Reply queries = system.get(GoServer.adminUrl("/ad/api/sync/queries?company_id=2500"));
		// The counts are for the three account rows: sora and tomas are applied, and ghost fails
		// on its position code.
		assertTrue(queries.body, queries.body.contains("\"lastResult\":\"rows 3, applied 2, failed 1: no such position code\""));

		// a second run changes the rows it finds again, adding nothing
		GoServer.execute("UPDATE go_users SET name = 'Old Name' WHERE login_id = 'tomas' AND company_id = 2500");
		// The name was overwritten directly beforehand, so getting "Tomas Ek" back shows that the
		// run updates the user it finds again.
		assertEquals(200, system.send("PUT", GoServer.adminUrl("/ad/api/legacy/sync?company_id=2500"), null).status);
		// The subquery counts memberships in both departments; 2 means the second run added no
		// duplicate member rows.
		assertEquals("Tomas Ek 2", PartnerSupport.query("SELECT name, (SELECT COUNT(*) FROM go_dept_members m JOIN go_departments d ON m.dept_id = d.id WHERE d.company_id = 2500 AND d.code IN ('A-QA', 'B-OPS'))"
				+ " FROM go_users WHERE login_id = 'tomas' AND company_id = 2500"));
	}

	@Test
	public void queriesAreOneSelectOfEachTypeOnASavedConnection() throws Exception {
		// The first GRADE save succeeds and the second is 400, so a company keeps one query per
		// type.
		assertEquals(200, saveQuery("GRADE", "SELECT code, name FROM positions").status);
		assertEquals(400, saveQuery("GRADE", "SELECT code, name FROM positions").status);
		// Only a single SELECT is accepted; a DELETE and a SELECT followed by a second statement
		// are both refused.
		assertEquals(400, saveQuery("DUTY", "DELETE FROM positions").status);
		assertEquals(400, saveQuery("DUTY", "SELECT 1; DROP TABLE positions").status);
		// jdbcKey "nowhere" names no saved connection, so this otherwise valid query is refused.
		assertEquals(400, system.post(GoServer.adminUrl("/ad/api/sync/query"),
				"{\"companyId\":2500,\"queryType\":\"DUTY\",\"jdbcKey\":\"nowhere\",\"query\":\"SELECT 1\"}").status);
		// a site admin does not keep them
		Http siteAdmin = PartnerSupport.adminSignIn("domsadmin", 2500);
		// Both listing the queries and running the sync are closed to the site admin.
		assertEquals(403, siteAdmin.get(GoServer.adminUrl("/ad/api/sync/queries?company_id=2500")).status);
		assertEquals(403, siteAdmin.send("PUT", GoServer.adminUrl("/ad/api/legacy/sync?company_id=2500"), null).status);
	}
}
