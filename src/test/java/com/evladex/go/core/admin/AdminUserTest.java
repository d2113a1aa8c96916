/*
 * Runs admin API calls against a running server, mostly as company 1's site admin and in some
 * tests as the site admins of companies 1900 and 1310. Results are checked on the admin side, by
 * user sign-in, and on a MailAdminStub that the server reaches through the mail_admin_url setting.
 * create posts a user and returns its id as text; delete, idOf and the ids lists built by joining
 * strings depend on those ids being bare numbers. Users a test makes are deleted at its end or in
 * finally blocks, since all tests run against one server and database. CSV, Excel and photo
 * imports read files that the test first writes under go.attach.dir/temp, named in requests by the
 * path below temp.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * User accounts as the fixture's site admin of company 1 manages them on the admin side, with
 * their mail side on the mail server's admin side (its stand-in here). Each test deletes the users
 * it made, so company 1 is left as the other tests know it.
 */
public class AdminUserTest {

	/**
	 * Started before the tests and stopped after them; assertions read accounts off it to see what
	 * the server sent to the mail side.
	 */
	private static MailAdminStub mailServer;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		// Points the server's mail admin calls at the stub by writing the stub's URL into the
		// mail_admin_url system setting.
		mailServer = MailAdminStub.start(0);
		AdminSupport.setting("mail_admin_url", mailServer.url());
	}

	@AfterClass
	public static void stopMailServer() {
		mailServer.stop();
	}

	static String url(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/**
	 * Fails with the answer body as the message unless the status is 200, then hands the reply
	 * back so a call can chain onto .body.
	 */
	static Reply ok(Reply reply) {
		assertEquals(reply.body, 200, reply.status);
		return reply;
	}

	/**
	 * Each call uses a new client, so no session carries over between sign-ins; the company is
	 * always 1.
	 */
	static Reply userSignIn(String user, String password) throws Exception {
		return new Http().post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}");
	}

	/**
	 * Returns the first id field of the creation answer as text, or null if the answer has none.
	 */
	static String create(Http admin, String json) throws Exception {
		return AdminSupport.field(ok(admin.post(url("/user"), json)).body, "id");
	}

	/**
	 * The ids are joined raw into a JSON array, so they must be numeric text: ids 5 and 7 give
	 * {"ids":[5,7]}.
	 */
	static void delete(Http admin, String... ids) throws Exception {
		ok(admin.send("DELETE", url("/user"), "{\"ids\":[" + String.join(",", ids) + "]}"));
	}

	/** The id of the user of the login id in company 1's list. */
	static String idOf(Http admin, String loginId) throws Exception {
		// Searches by login id and takes the first id in the answer, so a keyword that matches
		// several users gives whichever is listed first.
		return AdminSupport.field(ok(admin.get(url("/user/list?searchtype=loginId&keyword=" + loginId))).body, "id");
	}

	@Test
	public void userIsCreatedMovedStoppedResetAndSignsIn() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		String id = create(admin, "{\"loginId\":\"rita\",\"name\":\"Rita Yun\",\"password\":\"Blue-sky-71\",\"employeeNumber\":\"E900\","
				+ "\"positionId\":511}");
		try {
			// Creating the user also made a mail account of type user at company 1's domain.
			assertEquals("user", mailServer.getAccount("rita@example.com").get("type"));
			ok(admin.send("PUT", url("/user/position"), "{\"ids\":[" + id + "],\"id\":510}"));
			// Status id 2 is the one listed as stop below. Id 0 at the later call makes the
			// account usable again, which the sign-ins after it need.
			ok(admin.send("PUT", url("/user/status"), "{\"ids\":[" + id + "],\"id\":2}"));
			String list = ok(admin.get(url("/user/list?keyword=rita"))).body;
			assertTrue(list, list.contains("\"position\":\"Manager\"") && list.contains("\"status\":\"stop\"") && list.contains("\"total\":1"));
			assertEquals("a stopped account cannot sign in", 401, userSignIn("rita", "Blue-sky-71").status);
			ok(admin.send("PUT", url("/user/status"), "{\"ids\":[" + id + "],\"id\":0}"));

			// A reset password for company 1 exists only for this one call; once the row is gone,
			// the same reset is refused with 400 further on.
			GoServer.execute("MERGE INTO go_company_configs (id, companyId, configType, configName, configValue) KEY (id)"
					+ " VALUES (1900, 1, 'PASSWORD', 'reset_password', 'Reset-pass-9')");
			try {
				ok(admin.send("PUT", url("/user/password/reset"), "{\"ids\":[" + id + "]}"));
			} finally {
				GoServer.execute("DELETE FROM go_company_configs WHERE id = 1900");
			}
			// After the reset, the account signs in with the company's reset password and is
			// flagged to change it, while the old password no longer works.
			Reply signIn = userSignIn("rita", "Reset-pass-9");
			assertEquals(signIn.body, 200, signIn.status);
			assertTrue(signIn.body, signIn.body.contains("\"passwordInitRequired\":true"));
			assertEquals(401, userSignIn("rita", "Blue-sky-71").status);
			assertEquals("no reset password set", 400, admin.send("PUT", url("/user/password/reset"), "{\"ids\":[" + id + "]}").status);
			// A confirmation that differs is refused; a matching one sets the password and clears
			// the change-required flag.
			assertEquals(400, admin.send("PUT", url("/user/password/" + id), "{\"newPassword\":\"Deep-ocean-5\",\"newPasswordConfirm\":\"x\"}").status);
			ok(admin.send("PUT", url("/user/password/" + id), "{\"newPassword\":\"Deep-ocean-5\",\"newPasswordConfirm\":\"Deep-ocean-5\"}"));
			assertTrue(userSignIn("rita", "Deep-ocean-5").body.contains("\"passwordInitRequired\":false"));

			// Grade 515 and user group 525 make the user match both list filters. usergroup/change
			// with no id then takes the user out of group 525.
			ok(admin.send("PUT", url("/user/grade"), "{\"ids\":[" + id + "],\"id\":515}"));
			ok(admin.send("PUT", url("/user/usergroup/add"), "{\"ids\":[" + id + "],\"id\":525}"));
			assertTrue(ok(admin.get(url("/user/list?gradeFilter=515&userGroupFilter=525"))).body.contains("\"name\":\"Rita Yun\",\"loginId\":\"rita\""));
			ok(admin.send("PUT", url("/user/usergroup/change"), "{\"ids\":[" + id + "]}"));
			assertFalse(ok(admin.get(url("/user/list?userGroupFilter=525"))).body.contains("rita"));
		} finally {
			// The user is deleted whether or not the asserts pass, so company 1 is left with only
			// its own fixture users.
			delete(admin, id);
		}
	}

	@Test
	public void userJoinsDepartmentsAndLeavesThemWhenDeleted() throws Exception {
		// Runs as the site admin of company 1900, whose position 1905 and departments 1903 and
		// 1904 the calls use.
		Http admin = AdminSupport.signIn("admuadmin", "admin-pass-1", 1900);
		String id = create(admin, "{\"loginId\":\"otto\",\"name\":\"Otto Ha\",\"password\":\"Blue-sky-71\",\"positionId\":1905,"
				+ "\"deptIds\":[1904,1903]}");
		// The detail keeps the department ids in the order given, 1904 before 1903.
		String detail = ok(admin.get(url("/user/mailinfo/" + id))).body;
		assertTrue(detail, detail.contains("\"deptIds\":[1904,1903]") && detail.contains("\"positionId\":1905"));
		// The update replaces the department list, leaving only 1903.
		ok(admin.send("PUT", url("/user/" + id), "{\"id\":" + id + ",\"deptIds\":[1903]}"));
		String list = ok(admin.get(url("/user/list?positionFilter=1905"))).body;
		assertTrue(list, list.contains("\"deptNames\":\"Admu Co\"") && list.contains("\"position\":\"Agent\""));
		// Department 501 belongs to another site, so the change is refused.
		assertEquals("another site's department", 400, admin.send("PUT", url("/user/" + id), "{\"id\":" + id + ",\"deptIds\":[501]}").status);
		delete(admin, id);
		// A deleted user stays on the deleted-user list with the department names it had.
		assertTrue(ok(admin.get(url("/deleteuser/list"))).body.contains("\"deptNames\":\"Admu Co\""));
		assertFalse(ok(admin.get(url("/user/list"))).body.contains("Otto"));
		// Company 1900's audit log gained entries for both the addition and the deletion.
		assertTrue(AdminOrgTest.audits(1900, "ADD_USER") > 0 && AdminOrgTest.audits(1900, "DELETE_USER") > 0);
	}

	@Test
	public void loginIdEmployeeNumberCodesAndCompanyAreChecked() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// idcheck and employeenocheck refuse a taken value unless userId names its owner, so user
		// 2 may keep the login id and employee number it already has.
		assertEquals(400, admin.get(url("/user/idcheck?emailId=alice")).status);
		ok(admin.get(url("/user/idcheck?emailId=alice&userId=2")));
		ok(admin.get(url("/user/idcheck?emailId=nobody9")));
		assertEquals(400, admin.get(url("/user/employeenocheck?employeeNo=E002")).status);
		ok(admin.get(url("/user/employeenocheck?employeeNo=E002&userId=2")));

		// Each creation below breaks one rule: a taken login id, position 1330 of another site, a
		// taken employee number, or a password equal to the login id.
		assertEquals("login id taken", 400, admin.post(url("/user"), "{\"loginId\":\"alice\",\"name\":\"A\",\"password\":\"Other-pass-1\"}").status);
		assertEquals("another site's position", 400,
				admin.post(url("/user"), "{\"loginId\":\"kim9\",\"name\":\"Kim\",\"password\":\"Other-pass-1\",\"positionId\":1330}").status);
		assertEquals("employee number taken", 400,
				admin.post(url("/user"), "{\"loginId\":\"kim9\",\"name\":\"Kim\",\"password\":\"Other-pass-1\",\"employeeNumber\":\"E003\"}").status);
		assertEquals("password inside policy", 400, admin.post(url("/user"), "{\"loginId\":\"kim9\",\"name\":\"Kim\",\"password\":\"kim9\"}").status);
		// Passes only when the list searched for kim9 holds no kim9, so none of the refused
		// creations left a user behind.
		assertEquals(404, ok(admin.get(url("/user/list?keyword=kim9"))).body.contains("kim9") ? 0 : 404);

		// The site admin of 1310 acts on user 2 of company 1: changing its position gives 400 and
		// changing its status gives 403. Its own user list leaves out company 1's users.
		Http lab = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		assertEquals("another site's user", 400, lab.send("PUT", url("/user/position"), "{\"ids\":[2],\"id\":1330}").status);
		assertEquals(403, lab.send("PUT", url("/user/status"), "{\"ids\":[2],\"id\":2}").status);
		// User 1 is the signed-in site admin, so stopping that account is refused.
		assertEquals("an admin cannot stop himself", 400, admin.send("PUT", url("/user/status"), "{\"ids\":[1],\"id\":2}").status);
		assertFalse(ok(lab.get(url("/user/list"))).body.contains("Alice Kim"));
	}

	@Test
	public void mailGroupAddressesAndPhotoGoWithTheUserUntilHeIsDeleted() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		Http stub = new Http();
		// The stub is given company 1's mail domain and a group account, staff, whose members are
		// sent as a form field.
		stub.send("PUT", mailServer.url() + "/v1/domains/example.com", null);
		stub.send("PUT", mailServer.url() + "/v1/accounts/staff@example.com", "type=group&name=Staff&members=alice@example.com");
		// Naming the mail group adds the new address to the end of the group's comma-separated
		// members. Each alternate email becomes an account whose only member is the user's own
		// address.
		String id = create(admin, "{\"loginId\":\"nora\",\"name\":\"Nora Ko\",\"password\":\"Green-sea-72\",\"mailGroup\":\"staff\","
				+ "\"alternateEmails\":[\"nora.k\"]}");
		assertEquals("alice@example.com,nora@example.com", mailServer.getAccount("staff@example.com").get("members"));
		assertEquals("nora@example.com", mailServer.getAccount("nora.k@example.com").get("members"));
		// The check answers 200 and reports the taken alternate address through a code field of
		// 400 in its body.
		assertTrue(ok(admin.get(url("/alternateemail/check?alternateEmailId=nora.k"))).body.contains("\"code\":\"400\""));
		assertTrue(ok(admin.get(url("/user/list?mailGroupFilter=staff"))).body.contains("\"loginId\":\"nora\""));
		// A mail group that does not exist is refused.
		assertEquals("no such group", 400, admin.send("PUT", url("/user/mailgroup"), "{\"ids\":[" + id + "],\"stringId\":\"nope\"}").status);

		// Files under go.attach.dir/temp are named in requests by the path after temp, here
		// /admu/photos.zip.
		File zip = new File(System.getProperty("go.attach.dir"), "temp/admu/photos.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The first entry is named after the new user's login id and carries a few bytes. The
			// second has no data, and the answer must hold a success false entry.
			out.putNextEntry(new ZipEntry("nora.png"));
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
			out.putNextEntry(new ZipEntry("nobody.png"));
		}
		String photos = ok(admin.send("PUT", url("/account/photo/regist"), "{\"filePath\":\"/admu/photos.zip\"}")).body;
		// The first entry is matched to the new user's id.
		assertTrue(photos, photos.contains("\"fileName\":\"nora.png\",\"userId\":" + id) && photos.contains("\"success\":false"));

		// Deleting the user removes its mail account and alternate address from the stub and takes
		// it out of the group's members, leaving the fixture member only.
		delete(admin, id);
		assertNull(mailServer.getAccount("nora@example.com"));
		assertNull(mailServer.getAccount("nora.k@example.com"));
		assertEquals("alice@example.com", mailServer.getAccount("staff@example.com").get("members"));
		// The deleted user stays on the deleted-user list and in its download as name, login id
		// and address, while its login id becomes free to use again.
		assertTrue(ok(admin.get(url("/deleteuser/list?keyword=nora"))).body.contains("\"loginId\":\"nora\""));
		assertTrue(ok(admin.get(url("/deleteuser/download/list"))).body.contains("Nora Ko,nora,nora@example.com"));
		ok(admin.get(url("/user/idcheck?emailId=nora")));
		// The signed-in admin, user 1, cannot delete its own account.
		assertEquals("no own deletion", 400, admin.send("DELETE", url("/user"), "{\"ids\":[1]}").status);
	}

	@Test
	public void csvImportOfThreeUsersKeepsTheBadLineInTheFailureFile() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		File csv = new File(System.getProperty("go.attach.dir"), "temp/admu/users.csv");
		csv.getParentFile().mkdirs();
		// A header plus three lines. The first line uses position P02, grade G2 and user group U1;
		// the second sets only a mobile number; the third names position NOPE, which no position
		// has.
		Files.write(csv.toPath(), ("Login ID,Name,Password,Employee number,Position code,Grade code,Department codes,User group codes,Mobile,Direct phone\n"
				+ "hank,Hank Ito,Red-sun-73,E911,P02,G2,,U1,,\n"
				+ "ivy,Ivy Lim,Gold-moon-74,E912,,,,,010-9,\n"
				+ "jill,Jill Oh,Gray-rock-75,E913,NOPE,,,,,\n").getBytes(StandardCharsets.UTF_8));
		// The import runs in the background: this call only starts it, and GET /user/csv reports
		// its state.
		ok(admin.post(url("/user/csv"), "{\"filePath\":\"/admu/users.csv\",\"fileName\":\"users.csv\"}"));
		String job = "";
		// Polls every 200 ms for at most 100 tries, about 20 seconds, until the job shows FAILED,
		// as it does here with one bad line out of three.
		for (int i = 0; i < 100 && !job.contains("\"status\":\"FAILED\""); i++) {
			Thread.sleep(200);
			job = ok(admin.get(url("/user/csv"))).body;
		}
		try {
			assertTrue(job, job.contains("\"status\":\"FAILED\"") && job.contains("\"successCount\":2") && job.contains("\"failCount\":1"));
			String fails = ok(admin.get(url("/user/csv/download/fail/result"))).body;
			// The failure file repeats only the bad line, with its password blanked and the reason
			// added. The full result marks each line SUCCESS and also leaves passwords out.
			assertTrue(fails, fails.contains("jill,Jill Oh,,E913,NOPE") && fails.contains("no position of code NOPE") && !fails.contains("hank"));
			String all = ok(admin.get(url("/user/csv/download/total/result"))).body;
			assertTrue(all, all.contains("hank,Hank Ito,,E911,P02,G2,,U1,,,SUCCESS") && !all.contains("Red-sun-73"));
			assertEquals(200, userSignIn("ivy", "Gold-moon-74").status);
			// The codes G2 and U1 resolved to grade 516 and user group 525.
			assertTrue(ok(admin.get(url("/user/list?gradeFilter=516&userGroupFilter=525"))).body.contains("\"name\":\"Hank Ito\""));
			// The job is cancelled once its results have been read.
			ok(admin.get(url("/user/csv/cancel")));
		} finally {
			// The two imported users are deleted even when an assert fails; the bad line made no
			// user.
			delete(admin, idOf(admin, "hank"), idOf(admin, "ivy"));
		}
		// A filePath with no file behind it is refused at once.
		assertEquals("no file", 400, admin.post(url("/user/csv"), "{\"filePath\":\"/admu/none.csv\"}").status);
	}

	@Test
	public void userListIsExportedInCsvAndExcel() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		String list = ok(admin.get(url("/user/download/list?keyword=alice"))).body;
		// The export may begin with a byte order mark; either way, its header names these eleven
		// columns.
		assertTrue(list, list.startsWith("\uFEFFName,Login ID,Email,Employee number,Position,Grade,Departments,User groups,Status,Mail group,Created")
				|| list.startsWith("Name,Login ID,Email,Employee number,Position,Grade,Departments,User groups,Status,Mail group,Created"));
		assertTrue(list, list.contains("Alice Kim,alice,alice@example.com,E002,Engineer,Senior,Engineering,Developers,online,,"));
		// download/all writes users in the CSV import layout, with codes and an empty password.
		// For this user that is login id, name, an empty password and the employee number, then
		// position P02, grade G1, department ENG and user group U1.
		assertTrue(ok(admin.get(url("/user/download/all"))).body.contains("alice,Alice Kim,,E002,P02,G1,ENG,U1,,"));

		// Excel files are ZIP archives, so both answers start with PK.
		assertTrue(ok(admin.get(url("/user/excel/download"))).body.startsWith("PK"));
		assertTrue(ok(admin.get(url("/user/excel/download/form"))).body.startsWith("PK"));
	}

	@Test
	public void excelUploadReportsItsFailedRows() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		File file = new File(System.getProperty("go.attach.dir"), "temp/admu/users.xlsx");
		file.getParentFile().mkdirs();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet("users");
			// Row 1 is the header. Rows 2 to 4 hold a new user, an existing login id with no
			// password, and a login id with no name.
			String[][] rows = { { "Login ID", "Name", "Password" }, { "kate", "Kate Bae", "Pink-star-76" }, { "alice", "Alice Kim", "" },
					{ "lou", "", "Teal-lake-77" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			workbook.write(out);
		}
		ok(admin.post(url("/user/excel/upload"), "{\"filePath\":\"/admu/users.xlsx\",\"fileName\":\"users.xlsx\"}"));
		try {
			String fails = ok(admin.get(url("/user/excel/result/fail"))).body;
			assertTrue(fails, fails.contains("\"loginId\":\"lou\"") && fails.contains("\"lineNo\":4") && !fails.contains("kate"));
			assertTrue("an existing user is changed", ok(admin.get(url("/user/excel/result/all"))).body.contains("\"loginId\":\"alice\",\"name\":\"Alice Kim\""));
			assertTrue(ok(admin.get(url("/user/excel/download/result/fail"))).body.startsWith("PK"));
		} finally {
			// Only the new user is deleted; the existing user was changed in place and stays.
			delete(admin, idOf(admin, "kate"));
		}
	}
}
