/*
 * Drives the contact book endpoints end to end against a server started once for the class, with
 * the alice and admin sessions opened once and shared by every test. Each test creates its own
 * records through the user API under /api or the admin API under /ad/api, then reads them back and
 * checks the status codes of refused requests. Data written by one test stays on the shared server
 * for the others, so counts rely on unique names and keywords, or use lower bounds. The create
 * helper returns the new record's id, which later URLs are built from, and waitFor polls an import
 * job until it leaves RUNNING.
 */
package com.evladex.go.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Address books through the API: a user's own contacts and groups, searches, a department's and
 * the company's books with the admin's folders, copies and transfers, the CSV export and import
 * with their job, the list fields and the admin's statistics.
 */
public class ContactApiTest {

	/**
	 * Signed-in sessions made once before any test runs and reused by all of them, so whatever a
	 * test adds through them persists into later tests.
	 */
	private static Http alice;
	private static Http admin;

	/**
	 * The server must be started before either signIn call, since both log in against it.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", true);
	}

	/**
	 * Prefixes the user-side API root, e.g. api("/contact/search") yields the user URL of
	 * /api/contact/search.
	 */
	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/**
	 * Prefixes the admin-side API root /ad/api and resolves it against the admin URL rather than
	 * the user one.
	 */
	private static String adminApi(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/**
	 * POSTs the JSON body and reads the id field of the reply's data node as a long, which callers
	 * use to build later paths.
	 */
	private static long create(Http http, String url, String json) throws IOException {
		return http.post(url, json).data().get("id").asLong();
	}

	@Test
	public void personalContactsInAGroupAndSearches() throws Exception {
		// Two contacts are made but only Ann is put in the group, so the group must report exactly
		// one member.
		long ann = create(alice, api("/contact/personal/contact"), "{\"name\":\"Ann Lake\",\"email\":\"ann@lake.example.org\"}");
		create(alice, api("/contact/personal/contact"), "{\"name\":\"Ben Stone\",\"mobileNo\":\"010-1234-5678\"}");
		long group = create(alice, api("/contact/personal/group"), "{\"name\":\"Climbers\"}");
		alice.send("PUT", api("/contact/personal/contacts/group/" + group), "{\"ids\":[" + ann + "]}").data();

		JsonNode members = alice.get(api("/contact/personal/group/" + group + "/contacts")).data();
		assertEquals(1, members.size());
		assertEquals("Ann Lake", members.get(0).get("name").asText());
		assertEquals(1, alice.get(api("/contact/personal/group/" + group)).data().get("contactCount").asInt());
		// The keyword "stone" finds "Ben Stone" despite the different case, and the mobile number
		// comes back exactly as stored.
		JsonNode found = alice.get(api("/contact/search?ownerType=USER&keyword=stone")).data();
		assertEquals(1, found.size());
		assertEquals("010-1234-5678", found.get(0).get("mobileNo").asText());
		// With searchType=and, both the name filter ("ann") and the email filter ("lake") must
		// match, and only Ann Lake matches both.
		assertEquals(1, alice.get(api("/contact/search?name=ann&email=lake&searchType=and")).data().size());
		// A keyword that no contact holds gives an empty array, not an error status.
		assertEquals(0, alice.get(api("/contact/search?keyword=zebra")).data().size());
		// Filters by the name's first letter; of the contacts this class gives alice, only Ben
		// Stone starts with B.
		assertEquals(1, alice.get(api("/contact/personal/contacts?initialConsonantPattern=B")).data().size());

		// a group name once a book, a contact needs a name, and another user does not read it
		assertEquals(400, alice.post(api("/contact/personal/group"), "{\"name\":\"Climbers\"}").status);
		assertEquals(400, alice.post(api("/contact/personal/contact"), "{\"email\":\"noname@example.org\"}").status);
		// Another user asking for alice's contact by id gets 404 rather than 403.
		assertEquals(404, Http.signIn("bob", "bob-pass-1", false).get(api("/contact/personal/contact/" + ann)).status);
	}

	@Test
	public void departmentBookIsWrittenByItsMembers() throws Exception {
		// Reads department 501's book before anything is added to it, expecting the entry Sam
		// Supplier first.
		JsonNode engineering = alice.get(api("/contact/dept/501/contacts")).data();
		assertEquals("Sam Supplier", engineering.get(0).get("name").asText());
		// A department group names its department in the body, and the contact is placed in it at
		// creation through groupIds.
		long group = create(alice, api("/contact/dept/group"), "{\"name\":\"Vendors\",\"deptId\":501}");
		long contact = create(alice, api("/contact/dept/501/contact"), "{\"name\":\"Vic Vendor\",\"groupIds\":[" + group + "]}");
		assertEquals(1, alice.get(api("/contact/dept/501/contacts?groupId=" + group)).data().size());
		assertEquals("Vendors", alice.get(api("/contact/dept/501/groups")).data().get(0).get("name").asText());
		// fay is in no department: she reads the book but does not write it
		Http fay = Http.signIn("fay", "fay-pass-1", false);
		assertEquals("Vic Vendor", fay.get(api("/contact/dept/501/contact/" + contact)).data().get("name").asText());
		assertEquals(403, fay.post(api("/contact/dept/501/contact"), "{\"name\":\"Intruder\"}").status);
		// a user of another company does not read it
		Http erin = new Http();
		// This account logs in with companyId 200 given explicitly, and the department book of
		// company-side department 501 is then refused with 403.
		erin.post(api("/login"), "{\"username\":\"erin\",\"password\":\"erin-pass-1\",\"companyId\":200}");
		assertEquals(403, erin.get(api("/contact/dept/501/contacts")).status);
	}

	@Test
	public void companyFoldersOfTheAdminAreReadAndCopiedByUsers() throws Exception {
		// A top-level folder, then a sub-folder tied to it through parentId; the contact goes into
		// the sub-folder only.
		long folder = create(admin, adminApi("/contact/companyfolder/manage"), "{\"name\":\"Partners\"}");
		long sub = create(admin, adminApi("/contact/companyfolder/manage"), "{\"name\":\"Lawyers\",\"parentId\":" + folder + "}");
		long contact = create(admin, adminApi("/contact/company/group/" + sub + "/contact"), "{\"name\":\"Lea Law\",\"email\":\"lea@law.example.org\"}");
		// The folder listing for the parent is checked in the raw body for its child's name.
		assertTrue(admin.get(adminApi("/contact/companyfolder/manage?folderId=" + folder)).body.contains("\"name\":\"Lawyers\""));

		assertTrue(alice.get(api("/contact/company/group/ids")).data().toString().contains(String.valueOf(sub)));
		assertEquals("Lea Law", alice.get(api("/contact/company/group/" + sub + "/contacts")).data().get(0).get("name").asText());
		assertEquals("Lea Law", alice.get(api("/contact/company/group/" + sub + "/contact/" + contact)).data().get("name").asText());
		assertTrue(alice.get(api("/contact/side")).data().get("companyGroups").toString().contains("Partners"));
		// only the company's admins write its book
		assertEquals(404, alice.post(api("/contact/company/group/" + sub + "/contact"), "{\"name\":\"Nope\"}").status);
		assertEquals(false, alice.get(api("/contact/checkadmin")).data().asBoolean());

		// Copies the company contact into alice's personal book, which the USER-owned search by
		// its email then finds.
		alice.post(api("/contact/company/" + sub + "/copy"), "{\"contactIds\":[" + contact + "]}").data();
		assertEquals(1, alice.get(api("/contact/search?ownerType=USER&keyword=lea@law")).data().size());
		// a folder does not go under its own sub-folder; removing it removes its contacts
		assertEquals(400, admin.send("PUT", adminApi("/contact/companyfolder/manage/" + folder + "/move"), "{\"parentId\":" + sub + "}").status);
		// The contact sits in the sub-folder, so deleting the parent folder must reach down the
		// tree for the later read to answer 404.
		admin.send("DELETE", adminApi("/contact/companyfolder/manage/" + folder), null).data();
		assertEquals(404, alice.get(api("/contact/company/group/" + sub + "/contact/" + contact)).status);
	}

	@Test
	public void exportAndImportCsvWithTheJobStatus() throws Exception {
		// A separate account, so the export checks do not meet the contacts other tests add for
		// alice.
		Http dan = Http.signIn("dan", "dan-pass-1", false);
		create(dan, api("/contact/personal/contact"), "{\"name\":\"Eve Export\",\"email\":\"eve@export.example.org\",\"memo\":\"met, twice\"}");
		Http.Reply csv = dan.get(api("/contact/export?ownerType=USER"));
		assertEquals(200, csv.status);
		assertTrue(csv.body, csv.body.contains("Name,E-mail Address,Mobile Phone"));
		// The columns between the email and the memo are empty, hence the run of commas; the memo
		// holds a comma, so it is quoted as CSV requires.
		assertTrue(csv.body, csv.body.contains("Eve Export,eve@export.example.org,,,,,,,,,\"met, twice\""));
		// The GOOGLE layout uses its own header names.
		assertTrue(dan.get(api("/contact/export?ownerType=USER&csvType=GOOGLE")).body.contains("E-mail 1 - Value"));

		// Three CRLF rows: a complete one, one with no name and one with no email. The job totals
		// of 3, 2 and 1 show that a row needs a name but may lack an email.
		String file = "Name,E-mail Address,Company\r\nIan Import,ian@import.example.org,Acme\r\n,nobody@import.example.org,Acme\r\nJo Import,,Acme\r\n";
		// The upload returns a server-side path, and the import reads the file from that path.
		String path = dan.upload("POST", api("/file"), "contacts.csv", file.getBytes(StandardCharsets.UTF_8)).data().get("filePath").asText();
		// The import call only starts a job; its counts are read afterwards through waitFor.
		dan.get(api("/contact/import?path=" + path)).data();
		JsonNode job = waitFor(dan, "contactImport");
		assertEquals(3, job.get("totalCount").asInt());
		assertEquals(2, job.get("successCount").asInt());
		assertEquals(1, job.get("failCount").asInt());
		assertEquals("Acme", dan.get(api("/contact/search?ownerType=USER&name=ian")).data().get(0).get("companyName").asText());

		// headers of no column of the layout; the org chart's users as contacts
		String other = dan.upload("POST", api("/file"), "other.csv", "First,Second\r\na,b\r\n".getBytes(StandardCharsets.UTF_8)).data().get("filePath").asText();
		// Neither header, First nor Second, matches a layout column, so the import is refused at
		// once with 400 instead of starting a job.
		assertEquals(400, dan.get(api("/contact/import?path=" + other)).status);
		// Imports organisation users by id as personal contacts, under a separate job name from
		// the CSV import.
		dan.post(api("/contact/import/dept"), "{\"userIds\":[3]}").data();
		assertEquals(1, waitFor(dan, "contactDeptImport").get("successCount").asInt());
		assertEquals("bob@example.com", dan.get(api("/contact/search?ownerType=USER&name=bob")).data().get(0).get("email").asText());
	}

	/** The user's latest job of the name once it has finished. */
	private static JsonNode waitFor(Http http, String jobName) throws Exception {
		// Polls up to 100 times at 100 ms intervals, roughly ten seconds in all, and takes any
		// status other than RUNNING as finished, including a failed one.
		for (int i = 0; i < 100; i++) {
			JsonNode job = http.get(api("/contact/job/status/" + jobName)).data();
			if (!"RUNNING".equals(job.get("status").asText())) {
				return job;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("job " + jobName + " still runs");
	}

	@Test
	public void listFieldsOfAUser() throws Exception {
		Http bob = Http.signIn("bob", "bob-pass-1", false);
		// A user starts with 11 list fields, before any PUT changes them.
		assertEquals(11, bob.get(api("/contact/fields")).data().size());
		// The PUT sets both the order and the visibility, and the read-back expects email first
		// and name hidden.
		bob.send("PUT", api("/contact/fields"), "[{\"name\":\"email\",\"visible\":true},{\"name\":\"name\",\"visible\":false}]").data();
		JsonNode fields = bob.get(api("/contact/fields")).data();
		assertEquals("email", fields.get(0).get("name").asText());
		assertEquals(false, fields.get(1).get("visible").asBoolean());
		// An unknown field name sent by POST is refused with 400.
		assertEquals(400, bob.post(api("/contact/fields"), "[{\"name\":\"salary\"}]").status);
	}

	@Test
	public void adminStatisticsAndDepartmentTransfer() throws Exception {
		create(alice, api("/contact/personal/contact"), "{\"name\":\"Kim Count\"}");
		// Only a lower bound is checked, because other tests also add personal contacts on the
		// shared server.
		assertTrue(admin.get(adminApi("/contact/stat/count")).data().get("personalCount").asInt() >= 1);
		JsonNode users = admin.get(adminApi("/contact/stat/user?searchtype=name&keyword=alice")).data();
		assertTrue(users.get(0).get("contactCount").asInt() >= 1);
		Http.Reply csv = admin.get(adminApi("/contact/stat/user/download?keyword=alice"));
		// The per-user CSV starts alice's row with her name, login id and email, and her count
		// follows.
		assertTrue(csv.body, csv.body.contains("Name,Login ID,Email,Contacts") && csv.body.contains("Alice Kim,alice,alice@example.com,"));

		// bob's Design book (a contact in a group) goes to Platform
		Http bob = Http.signIn("bob", "bob-pass-1", false);
		long group = create(bob, api("/contact/dept/group"), "{\"name\":\"Printers\",\"deptId\":502}");
		create(bob, api("/contact/dept/502/contact"), "{\"name\":\"Pat Print\",\"groupIds\":[" + group + "]}");
		// Moves department 502's book to the listed department 503, after which 502 lists nothing
		// and 503 holds the contact.
		admin.send("PUT", adminApi("/contact/transfer/dept/502"), "{\"ids\":[503]}").data();
		assertEquals(0, bob.get(api("/contact/dept/502/contacts")).data().size());
		assertEquals("Pat Print", alice.get(api("/contact/dept/503/contacts")).data().get(0).get("name").asText());
		// The group moves along with its contact, and the group CSV shows the row Printers,1.
		assertTrue(admin.get(adminApi("/contact/department/503/groups/download")).body.contains("Printers,1"));
	}
}
