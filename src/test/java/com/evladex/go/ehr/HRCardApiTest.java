/*
 * Checks the HR card endpoints under /api/ehr/hrcard on the user side, the xlsx export and import,
 * and the open API with user and server tokens. start names user 2, alice, as the only master
 * through the admin-side setting and reads the setting back. It then keeps a user-side session of
 * the site admin for the tests. The tests write card 3, bob's card, and read it back as users with
 * different rights, expecting 403 wherever a user lacks the right.
 */
package com.evladex.go.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.core.oauth.OAuthClients;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * HR cards through the API: the site admin is a master, alice is one from the admin's setting,
 * bob writes the sections left to users, dan reads only his own.
 */
public class HRCardApiTest {

	static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		Http adminSide = Http.signIn("admin", "admin-pass-1", true);
		// Replaces the master list with user 2 alone. The next line reads it back.
		adminSide.send("PUT", GoServer.adminUrl("/ad/api/hrcard/manager"), "{\"masterIds\":[2]}").data();
		assertEquals("[2]", adminSide.get(GoServer.adminUrl("/ad/api/hrcard/manager")).data().get("masterIds").toString());
		// A user-side session. The admin-side one is used only for the setting above.
		admin = Http.signIn("admin", "admin-pass-1", false);
	}

	static String api(String path) {
		return GoServer.userUrl("/api/ehr/hrcard" + path);
	}

	@Test
	public void twoSectionsWrittenAreReadBackByThoseWhoMay() throws Exception {
		Http alice = Http.signIn("alice", "alice-pass-1", false);
		// One write sets two sections: detail as an object and career as a list of rows.
		assertEquals(200, alice.post(api("/info/3"), "{\"detail\":{\"address\":\"1 Main St\"},\"career\":[{\"company\":\"Acme\",\"task\":\"QA\"}]}").status);
		JsonNode card = Http.signIn("bob", "bob-pass-1", false).get(api("/info/3")).data();
		assertEquals("1 Main St", card.get("detail").get("address").asText());
		assertEquals("Acme", card.get("career").get(0).get("company").asText());
		// Row ids come from the server and are needed to update a row instead of adding one.
		long careerId = card.get("career").get(0).get("id").asLong();
		// The row with an id is updated in place, and the row without one is added after it.
		alice.send("PUT", api("/info/3"), "{\"career\":[{\"id\":" + careerId + ",\"company\":\"Acme Ltd\"},{\"company\":\"Beta\"}]}").data();
		card = alice.get(api("/info/3")).data();
		assertEquals(careerId, card.get("career").get(0).get("id").asLong());
		assertEquals("Acme Ltd|Beta", card.get("career").get(0).get("company").asText() + "|" + card.get("career").get(1).get("company").asText());
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		assertEquals(403, dan.get(api("/info/3")).status);
		assertEquals(403, dan.post(api("/info/3"), "{\"detail\":{\"address\":\"x\"}}").status);
		// dan may read his own card, 200.
		assertEquals(200, dan.get(api("/info/200")).status);
		// Each section written is recorded in the card's action log.
		assertTrue(alice.get(api("/info/logs/3/actionlogs")).body.contains("Section career written"));
	}

	@Test
	public void listsAndTheSectionsLeftToUsers() throws Exception {
		assertEquals("Bob Lee", admin.get(api("/all?keyword=bob")).data().get(0).get("name").asText());
		assertTrue(admin.get(api("/dept/501")).body.contains("Alice Kim"));
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).get(api("/all")).status);
		// Makes the FAMILY section user-editable, which lets bob write it below.
		admin.post(api("/manage"), "{\"userEditableTables\":[\"FAMILY\"]}").data();
		// The config answer keys sections by lower-case name, so FAMILY is read as family.
		assertTrue(admin.get(api("/config/manage")).data().get("family").get("userEditable").asBoolean());
		Http bob = Http.signIn("bob", "bob-pass-1", false);
		assertEquals(200, bob.post(api("/info/3"), "{\"family\":[{\"name\":\"Ann Lee\",\"relation\":\"sister\"}]}").status);
		// duty is not user-editable, so bob is refused.
		assertEquals(403, bob.post(api("/info/3"), "{\"duty\":[{\"duty\":\"Lead\"}]}").status);
		assertEquals("[\"FAMILY\"]", bob.get(api("/info/3")).data().get("editableTables").toString());
	}

	@Test
	public void theWorkbookExportedAndImportedWithAChangedLine() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(admin.get(api("/excelDownload/1")).bytes));
		Row bob = null;
		for (Row row : workbook.getSheetAt(0)) {
			// Keeps the last row whose first cell is bob's email. Column 4 is the position and
			// column 5 the hire date.
			bob = "bob@example.com".equals(row.getCell(0).getStringCellValue()) ? row : bob;
		}
		bob.getCell(4).setCellValue("Lead Designer");
		bob.getCell(5).setCellValue("2019-04-01");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		// The file is uploaded first. excelUpload then points at it by hostId and filePath.
		JsonNode file = admin.upload("POST", GoServer.userUrl("/api/file"), "cards.xlsx", out.toByteArray()).data();
		String body = "{\"hostId\":\"" + file.get("hostId").asText() + "\",\"filePath\":\"" + file.get("filePath").asText() + "\"}";
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).send("PUT", api("/excelUpload"), body).status);
		JsonNode changed = admin.send("PUT", api("/excelUpload"), body).data();
		// Only the changed line is reported.
		assertEquals(1, changed.size());
		assertEquals("Lead Designer", admin.get(api("/info/profile/3")).data().get("position").asText());
		assertEquals("2019-04-01", admin.get(api("/info/3")).data().get("basic").get("hireDate").asText());
		XSSFWorkbook template = new XSSFWorkbook(new ByteArrayInputStream(admin.get(api("/excelDownload")).bytes));
		// Without a card id the download is an empty template, so only header row 0 exists.
		assertEquals(0, template.getSheetAt(0).getLastRowNum());
	}

	@Test
	public void theWorkbookIsAMastersAndHoldsOnlyHisCompanysCards() throws Exception {
		assertEquals(403, Http.signIn("dan", "dan-pass-1", false).header("Accept", "application/json").get(api("/excelDownload/200")).status);
		StringBuilder emails = new StringBuilder();
		// Collects the first cell of every row through its toString, separated by commas.
		new XSSFWorkbook(new ByteArrayInputStream(admin.get(api("/excelDownload/200")).bytes)).getSheetAt(0).forEach(row -> emails.append(row.getCell(0)).append(','));
		// The index is checked with > 0 because the header comes first. erin must not appear,
		// since the file holds only the master's company.
		assertTrue(emails.toString(), emails.indexOf("alice@example.com") > 0 && emails.indexOf("erin@") < 0);
	}

	@Test
	public void openApiReadsAndWritesACardWithAUserTokenAndAServerToken() throws Exception {
		// The returned array identifies the client to the token helpers.
		String[] client = OAuthClients.register("HR Partner", "ehr");
		String v1 = GoServer.userUrl("/openapi2/v1");
		String alice = OAuthClients.userToken(client, "alice@example.com", "alice-pass-1");
		assertTrue(OAuthClients.call("GET", v1 + "/ehr/hrcard/all?property=name", alice, null).body.contains("Bob Lee"));
		// In the open API, hireDate is a top-level field of the body.
		assertEquals(200, OAuthClients.call("PUT", v1 + "/ehr/hrcard/info/3", alice, "{\"hireDate\":\"2018-05-02\"}").status);
		assertTrue(OAuthClients.call("GET", v1 + "/ehr/hrcard/info/3", alice, null).body.contains("\"hireDate\":\"2018-05-02\""));
		String dan = OAuthClients.userToken(client, "dan@example.com", "dan-pass-1");
		assertEquals(403, OAuthClients.call("GET", v1 + "/ehr/hrcard/info/3", dan, null).status);
		assertEquals(403, OAuthClients.call("PUT", v1 + "/ehr/hrcard/info/3", dan, "{\"hireDate\":\"2018-05-02\"}").status);

		// A client token with no user. accountId names the account it acts as.
		String server = OAuthClients.clientToken(client);
		assertEquals(200, OAuthClients.call("PUT", v1 + "/server/ehr/hrcard/info/3?accountId=1", server,
				"{\"edu\":[{\"name\":\"Safety\"}],\"language\":[{\"language\":\"Korean\"}]}").status);
		// Acting as account 200 gets the same refusal as dan's own token.
		assertEquals(403, OAuthClients.call("GET", v1 + "/server/ehr/hrcard/info/3?accountId=200", server, null).status);
		OAuthClients.Answer card = OAuthClients.call("GET", v1 + "/server/ehr/hrcard/info/3?accountId=1", server, null);
		assertTrue(card.body, card.body.contains("\"name\":\"Safety\"") && card.body.contains("\"language\":\"Korean\""));
		assertEquals(403, OAuthClients.call("PUT", v1 + "/server/ehr/hrcard/hireleavedate/3?accountId=200", server, "{\"leaveDate\":\"2030-01-01\"}").status);
		assertEquals(200, OAuthClients.call("PUT", v1 + "/server/ehr/hrcard/hireleavedate/3?accountId=1", server, "{\"leaveDate\":\"2030-01-01\"}").status);
	}
}
