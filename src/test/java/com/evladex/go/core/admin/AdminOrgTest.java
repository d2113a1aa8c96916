/*
 * Tests organisation management in the admin console against company 1310. This covers departments
 * being created, moved, deleted, restored and purged, member and duty assignment, and department
 * CSV import and export. It also covers the position, grade, rank and duty code lists, with their
 * ordering and their CSV and Excel files. Helpers sign in, assert a 200 while passing the reply
 * on, pull the first numeric id out of a JSON body, and count audit rows by reading the in-memory
 * H2 database directly. Import tests write their input under the attach directory's temp folder
 * and give the server a path relative to that folder.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Departments, their members and the reference codes as the admin console manages them, on the
 * fixture's Lab Co (root, Sales with Lena; positions Head and Analyst, duty Lead), signed in as its
 * site admin; the user side reads the same rows.
 */
public class AdminOrgTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * All admins used here share the password admin-pass-1 in company 1310; a failed sign-in stops
	 * the test with the reply body as its message.
	 */
	static Http adminSignIn(String user) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"" + user + "\",\"password\":\"admin-pass-1\",\"companyId\":1310}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/**
	 * Returning the reply lets checks nest, as in id(ok(...)) or ok(...).body.
	 */
	static Reply ok(Reply reply) {
		assertEquals(reply.body, 200, reply.status);
		return reply;
	}

	static long id(Reply reply) {
		// The pattern needs a quote before id, so a "parentId" key never matches; for a body such
		// as {"id":42,"parentId":7} it yields 42.
		Matcher matcher = Pattern.compile("\"id\":(\\d+)").matcher(reply.body);
		assertTrue(reply.body, matcher.find());
		return Long.parseLong(matcher.group(1));
	}

	/** How many audit entries of the action the company has. */
	public static int audits(long companyId, String action) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so this new
		// connection reads the same data the server wrote.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:go-test;DB_CLOSE_DELAY=-1", "sa", "");
				PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM go_audit_logs WHERE company_id = ? AND action = ?")) {
			statement.setLong(1, companyId);
			statement.setString(2, action);
			try (ResultSet result = statement.executeQuery()) {
				// COUNT(*) always returns exactly one row, so the result of next() needs no check.
				result.next();
				return result.getInt(1);
			}
		}
	}

	private static String url(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	@Test
	public void departmentIsCreatedMovedAndDeletedWithItsMembers() throws Exception {
		Http admin = adminSignIn("labadmin");
		// Dev is created at the top level and QA under it; their ids drive every later call in
		// this test.
		long dev = id(ok(admin.post(url("/department"), "{\"name\":\"Dev\",\"code\":\"DEV\",\"email\":\"dev@lab.example.net\"}")));
		long qa = id(ok(admin.post(url("/department"), "{\"name\":\"QA\",\"code\":\"QA\",\"parentId\":" + dev + "}")));
		// User 1313 is added through the bulk endpoint and user 1312 through the single-member
		// one, which returns the new member row.
		ok(admin.post(url("/department/" + dev + "/members"), "{\"ids\":[1313]}"));
		String member = ok(admin.post(url("/department/" + qa + "/member"), "{\"userId\":1312}")).body;
		assertTrue(member, member.contains("\"name\":\"Lena Ray\"") && member.contains("\"representative\":false"));

		// The move reply already shows the new parent and sort position.
		String moved = ok(admin.send("PUT", url("/department/" + qa + "/move"), "{\"targetParentId\":1320,\"sortOrder\":1}")).body;
		assertTrue(moved, moved.contains("\"parentId\":1320") && moved.contains("\"sortOrder\":1"));
		String list = ok(admin.get(url("/departments?property=sortOrder"))).body;
		// Sorted by sortOrder, QA at position 1 comes before Sales.
		assertTrue(list, list.indexOf("\"name\":\"QA\"") < list.indexOf("\"name\":\"Sales\""));

		Http max = new Http();
		ok(max.post(GoServer.userUrl("/api/login"), "{\"username\":\"max\",\"password\":\"admin-pass-1\",\"companyId\":1310}"));
		// On the user side, max sees himself among Dev's members.
		assertTrue(ok(max.get(GoServer.userUrl("/api/department/" + dev + "/members"))).body.contains("Max Roe"));

		// Department 1320 cannot be deleted, while Dev can, and after its deletion the user side
		// answers 404 for it.
		assertEquals(400, admin.send("DELETE", url("/department/1320"), null).status);
		ok(admin.send("DELETE", url("/department/" + dev), null));
		assertEquals(404, max.get(GoServer.userUrl("/api/department/" + dev + "/members")).status);
		String deleted = ok(admin.get(url("/deletedepts"))).body;
		// A deleted department keeps its member count, and its member shows up under the
		// unspecified department.
		assertTrue(deleted, deleted.contains("\"name\":\"Dev\"") && deleted.contains("\"memberCount\":1"));
		assertTrue(ok(admin.get(url("/department/unspecified/members"))).body.contains("Max Roe"));
		ok(admin.get(url("/department/" + qa + "/amounts?property=title")));

		// Reset restores Dev with its member, as the user-side read confirms; it is then deleted
		// again and purged, after which it leaves the deleted list.
		ok(admin.send("PUT", url("/department/reset"), "{\"ids\":[" + dev + "]}"));
		assertTrue(ok(max.get(GoServer.userUrl("/api/department/" + dev + "/members"))).body.contains("Max Roe"));
		ok(admin.send("DELETE", url("/department/" + dev), null));
		ok(admin.send("DELETE", url("/department/complate/delete"), "{\"ids\":[" + dev + "]}"));
		assertFalse(ok(admin.get(url("/deletedepts"))).body.contains("Dev"));
		// The bounds use >= because the class's other tests also change departments of company
		// 1310, in no fixed order.
		assertTrue(audits(1310, "ADD_DEPARTMENT") >= 2 && audits(1310, "DELETE_DEPARTMENT") >= 2);

		// QA is deleted and purged as well, so that the department tree is as it was for the other
		// tests.
		ok(admin.send("DELETE", url("/department/" + qa), "{}"));
		ok(admin.send("DELETE", url("/department/complate/delete"), "{\"ids\":[" + qa + "]}"));
	}

	@Test
	public void departmentRulesAndMembersOfOtherCompaniesAreRefused() throws Exception {
		Http admin = adminSignIn("labadmin");
		// The refusals below pin the status each one gives: mostly 400, 404 for a duty out of
		// reach, and 500 for one mail check.
		assertEquals(400, admin.post(url("/department"), "{\"name\":\"Sales 2\",\"code\":\"SAL\"}").status);
		assertEquals(500, admin.get(url("/department/1320/emailcheck?emailId=sales")).status);
		ok(admin.get(url("/department/1321/emailcheck?emailId=other")));
		assertEquals(400, admin.get(url("/department/501")).status);
		assertEquals(400, admin.post(url("/department/1321/member"), "{\"userId\":2}").status);
		assertEquals(400, admin.post(url("/department/1321/member"), "{\"userId\":1312}").status);
		assertEquals(400, admin.send("PUT", url("/department/1320/move"), "{\"targetParentId\":1321,\"sortOrder\":0}").status);

		// Duty 1332 shows as Lead on member 1325; duty 520 is not found, and an empty body clears
		// the duty again.
		String duty = ok(admin.send("PUT", url("/deptmember/1325/duty"), "{\"dutyId\":1332}")).body;
		assertTrue(duty, duty.contains("\"duty\":\"Lead\""));
		assertEquals(404, admin.send("PUT", url("/deptmember/1325/duty"), "{\"dutyId\":520}").status);
		ok(admin.send("PUT", url("/deptmember/1325/duty"), "{}"));
	}

	@Test
	public void departmentCsvImportKeepsTheFailedRowsWithTheirReasons() throws Exception {
		Http admin = adminSignIn("labadmin");
		// The server reads imports from the temp folder under go.attach.dir, so the request below
		// names the file as /adm/depts.csv.
		File temp = new File(System.getProperty("go.attach.dir"), "temp/adm/depts.csv");
		temp.getParentFile().mkdirs();
		// Two rows are valid, Support at the top and Helpdesk under SUP. Broken has no code, an
		// unknown parent and a non-numeric order.
		Files.write(temp.toPath(), ("Department,Code,Parent code,Mail,Order\n"
				+ "Support,SUP,,support@lab.example.net,5\n"
				+ "Helpdesk,HLP,SUP,,\n"
				+ "Broken,,NONE,,x\n").getBytes(StandardCharsets.UTF_8));
		ok(admin.post(url("/departments/import/add"), "{\"filePath\":\"/adm/depts.csv\",\"fileName\":\"depts.csv\"}"));

		String job = ok(admin.get(url("/department/csv"))).body;
		// One bad row marks the whole job FAILED while still counting the two rows that were
		// imported.
		assertTrue(job, job.contains("\"status\":\"FAILED\"") && job.contains("\"successCount\":2") && job.contains("\"failCount\":1"));
		Reply fails = ok(admin.get(url("/dept/import/result/fail/download")));
		// The failure file holds only the bad row, together with a reason that mentions a required
		// value.
		assertTrue(fails.body, fails.body.contains("Broken") && !fails.body.contains("Helpdesk") && fails.body.contains("required"));
		String tree = ok(admin.get(url("/departments?keyword=Help"))).body;
		assertTrue(tree, tree.contains("\"parentName\":\"Support\""));
		assertEquals(400, admin.post(url("/departments/import/replace"), "{\"filePath\":\"/adm/depts.csv\"}").status);

		// Clearing the failure result removes the job, so its status then reads 404.
		ok(admin.get(url("/dept/import/result/fail/delete")));
		assertEquals(404, admin.get(url("/department/csv")).status);
		String export = ok(admin.get(url("/departments/export"))).body;
		// Helpdesk's blank order in the CSV comes out as 1 in the export.
		assertTrue(export, export.contains("Helpdesk,HLP,SUP,,1"));
	}

	@Test
	public void exportsAreSortedByTheProperty() throws Exception {
		// This test signs in as another company's admin through Http.signIn, whose data includes
		// Platform, Engineering, alice and bob.
		Http admin = Http.signIn("admin", "admin-pass-1", true);
		// With a descending sort by name, Platform precedes Engineering, and bob precedes alice in
		// the members export.
		String depts = ok(admin.get(url("/departments/export?property=name&direction=desc"))).body;
		assertTrue(depts, depts.indexOf("Platform,PLT") < depts.indexOf("Engineering,ENG"));
		String members = ok(admin.get(url("/deptmember/export?property=name&direction=desc"))).body;
		assertTrue(members, members.indexOf(",bob,") < members.indexOf(",alice,"));
	}

	@Test
	public void positionIsAddedReorderedAndDeleted() throws Exception {
		Http admin = adminSignIn("labadmin");
		// A new position goes to the end of the list, after the existing Head and Analyst.
		long intern = id(ok(admin.post(url("/domaincode/position"), "{\"code\":\"LP9\",\"name\":\"Intern\"}")));
		String list = ok(admin.get(url("/position/sort/list"))).body;
		assertTrue(list, list.indexOf("Head") < list.indexOf("Analyst") && list.indexOf("Analyst") < list.indexOf("Intern"));

		// The ids listed move to the front in the given order, and the unlisted Analyst keeps its
		// place after them: Intern, Head, Analyst.
		String ordered = ok(admin.send("PUT", url("/domaincode/order/position"), "{\"ids\":[" + intern + ",1330]}")).body;
		assertTrue(ordered, ordered.indexOf("Intern") < ordered.indexOf("Head") && ordered.indexOf("Head") < ordered.indexOf("Analyst"));
		Http lena = new Http();
		ok(lena.post(GoServer.userUrl("/api/login"), "{\"username\":\"lena\",\"password\":\"admin-pass-1\",\"companyId\":1310}"));
		// The user side reads the same order.
		String userSide = ok(lena.get(GoServer.userUrl("/api/position/list"))).body;
		assertTrue(userSide, userSide.indexOf("Intern") < userSide.indexOf("Head"));

		ok(admin.send("DELETE", url("/domaincode"), "{\"ids\":[" + intern + "]}"));
		assertFalse(ok(admin.get(url("/position/sort/list"))).body.contains("Intern"));
		// Exactly one add and one delete of a domain code are logged for the company.
		assertEquals(1, audits(1310, "ADD_DOMAIN_CODE"));
		assertEquals(1, audits(1310, "DELETE_DOMAIN_CODE"));
	}

	@Test
	public void codeRulesHoldAndCodesDownload() throws Exception {
		Http admin = adminSignIn("labadmin");
		assertEquals(400, admin.post(url("/domaincode/position"), "{\"code\":\"LP1\",\"name\":\"Head again\"}").status);
		assertEquals(400, admin.post(url("/domaincode/rank"), "{\"code\":\"R1\",\"name\":\"Rank\"}").status);
		assertEquals(400, admin.send("DELETE", url("/domaincode"), "{\"ids\":[1331]}").status);
		assertEquals(404, admin.get(url("/domaincode/510")).status);
		// An unknown sort property is refused rather than ignored.
		assertEquals(400, admin.get(url("/position/sort/list?property=secret")).status);
		String csv = ok(admin.get(url("/duty/download/list"))).body;
		// The duty CSV starts with the header Code,Name,Order and lists Lead as LD1 with order 1.
		assertTrue(csv, csv.contains("Code,Name,Order") && csv.contains("LD1,Lead,1"));
	}

	@Test
	public void codeExcelUploadReportsItsFailedRows() throws Exception {
		Http admin = adminSignIn("labadmin");
		File temp = new File(System.getProperty("go.attach.dir"), "temp/adm/codes.xlsx");
		temp.getParentFile().mkdirs();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(temp)) {
			Sheet sheet = workbook.createSheet();
			String[][] rows = { { "Type", "Code", "Name", "Order" }, { "grade", "LG1", "Level 1", "1" }, { "rank", "LR1", "Rank 1", "" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			workbook.write(out);
		}
		ok(admin.post(url("/domaincode/excel/upload"), "{\"filePath\":\"/adm/codes.xlsx\",\"fileName\":\"codes.xlsx\"}"));
		String fails = ok(admin.get(url("/domaincode/excel/result/fail"))).body;
		assertTrue(fails, fails.contains("\"code\":\"LR1\"") && fails.contains("\"lineNo\":3") && !fails.contains("LG1"));
		assertTrue(ok(admin.get(url("/grade/sort/list"))).body.contains("\"name\":\"Level 1\""));
		Reply file = ok(admin.get(url("/domaincode/excel/download/result/fail")));
		// An xlsx file is a ZIP archive, so the failure file begins with the PK signature.
		assertTrue(file.body.startsWith("PK"));
	}
}
