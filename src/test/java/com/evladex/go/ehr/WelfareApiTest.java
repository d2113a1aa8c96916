/*
 * Drives the welfare-point endpoints over HTTP against a running GoServer. The admin raises every
 * user's points for the year, sets one user's points and checks that the user sees the change. The
 * master list is shown to gate the company list for dan. A second test sets points from an
 * uploaded workbook and checks that a bad value refuses the whole upload. All calls share one
 * admin session and the current year.
 */
package com.evladex.go.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Year;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Welfare points through the API: the site admin manages them, alice reads hers, dan may not manage.
 */
public class WelfareApiTest {

	/**
	 * The current year as text, which the endpoints take as a string.
	 */
	static final String YEAR = String.valueOf(Year.now().getValue());

	static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		admin = Http.signIn("admin", "admin-pass-1", false);
	}

	/**
	 * Every user-side welfare path sits under /api/ehr/welfare.
	 */
	static String api(String path) {
		return GoServer.userUrl("/api/ehr/welfare" + path);
	}

	@Test
	public void pointsSetByTheAdminAreReadByTheUserWithTheirChanges() throws Exception {
		// Adds 100 points for everyone in the year before alice's entry is looked up and
		// overwritten.
		assertEquals(200, admin.send("PUT", api("/company/change/point/all"), "{\"year\":\"" + YEAR + "\",\"additionPoint\":100}").status);
		JsonNode alice = admin.get(api("/company/list?year=" + YEAR + "&keyword=alice")).data().get(0);
		JsonNode set = admin.send("PUT", api("/" + alice.get("id").asLong()), "{\"point\":250,\"reason\":\"Bonus\"}").data();
		assertEquals(250.0, set.get("point").asDouble(), 0);
		JsonNode mine = Http.signIn("alice", "alice-pass-1", false).get(api("?year=" + YEAR)).data();
		assertEquals(250.0, mine.get("point").asDouble(), 0);
		// The user's own view carries the history of changes, which must mention the new value
		// 250.0.
		assertTrue(mine.get("changes").toString(), mine.get("changes").toString().contains("to 250.0"));
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).get(api("/company/list?year=" + YEAR)).status);
		Http adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Once id 200 is in the welfare master list, dan's same list request turns from 403 to
		// 200.
		assertEquals(200, adminSide.send("PUT", GoServer.adminUrl("/ad/api/ehr/welfare/config"), "{\"masterIds\":[200]}").status);
		assertEquals("[200]", adminSide.get(GoServer.adminUrl("/ad/api/ehr/welfare/config")).data().get("masterIds").toString());
		assertEquals(200, Http.signIn("dan", "dan-pass-1", false).get(api("/company/list?year=" + YEAR)).status);
	}

	@Test
	public void aWorkbookSetsThePointsAndABadLineRefusesIt() throws Exception {
		// The sample workbook is the template: its header row starts with Email and the columns
		// filled below are email, year and points, all as text.
		XSSFWorkbook template = new XSSFWorkbook(new ByteArrayInputStream(admin.get(api("/company/upload/sample")).bytes));
		assertEquals("Email", template.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		template.getSheetAt(0).createRow(1).createCell(0).setCellValue("bob@example.com");
		template.getSheetAt(0).getRow(1).createCell(1).setCellValue(YEAR);
		template.getSheetAt(0).getRow(1).createCell(2).setCellValue("75");
		assertEquals(200, admin.post(api("/excelUpload"), upload(template)).status);
		assertTrue(admin.get(api("/company/list?year=" + YEAR + "&keyword=bob")).body.contains("\"point\":75.0"));
		template.getSheetAt(0).getRow(1).getCell(2).setCellValue("lots");
		// Changing only the points cell to non-numeric text makes the server refuse the whole file
		// with 400.
		assertEquals(400, admin.post(api("/excelUpload"), upload(template)).status);
		// The downloaded list still shows 75.0 in its sixth column, so the refused upload left
		// bob's points as they were.
		XSSFWorkbook list = new XSSFWorkbook(new ByteArrayInputStream(admin.get(api("/company/list/download?year=" + YEAR + "&keyword=bob")).bytes));
		assertEquals("75.0", list.getSheetAt(0).getRow(1).getCell(5).getStringCellValue());
	}

	/**
	 * Serialises the workbook in memory, uploads it as a file and returns the hostId and filePath
	 * JSON that excelUpload expects.
	 */
	private static String upload(XSSFWorkbook workbook) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		JsonNode file = admin.upload("POST", GoServer.userUrl("/api/file"), "points.xlsx", out.toByteArray()).data();
		return "{\"hostId\":\"" + file.get("hostId").asText() + "\",\"filePath\":\"" + file.get("filePath").asText() + "\"}";
	}
}
