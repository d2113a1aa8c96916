/*
 * Exercises the report API of a running server through three sessions that startProgram opens once
 * and every test shares: a site admin, used only on the admin URLs, and two users on the user
 * URLs. Helpers build URLs for each side, create a folder through alice's session, and find the
 * report that a folder's series has made due for a given reporter. Each test creates the folders
 * it needs. A few tests change database rows directly and set them back in finally blocks. Results
 * are read either as JSON through Reply.data or as status codes for refused calls.
 */
package com.evladex.go.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Report forms, folders with their daily series, reports, comments, favourites and department
 * lists, search and the admin's folder pages, through the API. Alice heads Engineering (501), Bob
 * is in it and in Design; Platform (503) is below Engineering.
 */
public class ReportApiTest {

	private static Http admin;
	private static Http alice;
	private static Http bob;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		// Only admin is opened with the flag set to true; all three sessions are reused by every
		// test in the class.
		admin = Http.signIn("admin", "admin-pass-1", true);
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
	}

	private static JsonNode data(Reply reply) throws IOException {
		return reply.data();
	}

	/**
	 * User endpoints sit under /api on the user URL, so api("/report") gives that URL plus
	 * /api/report; ad does the same with /ad/api on the admin URL.
	 */
	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	/** A folder of Alice in the department, with the reporters; periodic (daily) with a rule, else occasional. */
	private static long folder(String name, long deptId, String rule, boolean privateFolder, long... reporters) throws IOException {
		// Reporters become a JSON array of id objects with a comma before each one except the
		// first: reporters 2 and 3 give {"id":2},{"id":3}, and no reporters give an empty array.
		StringBuilder ids = new StringBuilder();
		for (long id : reporters) {
			ids.append(ids.length() == 0 ? "" : ",").append("{\"id\":").append(id).append('}');
		}
		// A null rule sends reportType OCCASIONAL with no repeatRule. Otherwise the string splices
		// in PERIODIC, a closing quote and the repeatRule field, and the quote that follows ends
		// the rule's value. The new folder's id is read from the reply.
		return data(alice.post(api("/report/folder"), "{\"name\":\"" + name + "\",\"deptId\":" + deptId + ",\"reportType\":\""
				+ (rule == null ? "OCCASIONAL" : "PERIODIC\",\"repeatRule\":\"" + rule) + "\",\"privateFolder\":" + privateFolder
				+ ",\"reporters\":[" + ids + "],\"form\":{\"content\":\"<p>Done today:</p>\"}}")).get("id").asLong();
	}

	/** Bob's report due today in the folder. */
	private static long undone(Http reporter, long folderId) throws IOException {
		// Scans the undone list of the reporter passed in, not only bob's, for this folder's
		// series and returns that series' first report.
		for (JsonNode series : data(reporter.get(api("/report/undone")))) {
			if (series.get("folder").get("id").asLong() == folderId) {
				return series.get("reports").get(0).get("id").asLong();
			}
		}
		// No match means the folder made nothing due for that reporter, and the test fails naming
		// the folder.
		throw new AssertionError("no report due in folder " + folderId);
	}

	@Test
	public void adminMakesCopiesAndDeletesCompanyForms() throws Exception {
		long formId = data(admin.post(ad("/report/form"), "{\"name\":\"Weekly status\",\"content\":\"<p>Plans</p>\"}")).get("id").asLong();
		// A name made only of a blank is refused with 400.
		assertEquals(400, admin.post(ad("/report/form"), "{\"name\":\" \"}").status);
		assertEquals("Weekly status", data(alice.get(api("/report/form/" + formId))).get("name").asText());
		assertTrue(data(alice.get(api("/report/form/company?keyword=weekly"))).size() >= 1);
		assertTrue(data(admin.get(ad("/report/form/company"))).size() >= 1);
		// only the site admin changes a company form
		assertEquals(403, alice.send("PUT", api("/report/form/" + formId), "{\"name\":\"Mine\"}").status);
		assertEquals("Weekly plan", data(admin.send("PUT", ad("/report/form/" + formId), "{\"name\":\"Weekly plan\"}")).get("name").asText());

		// A copy keeps the name, so two forms are named Weekly plan afterwards, which the count
		// query checks.
		assertEquals(200, admin.post(ad("/report/form/copy"), "{\"ids\":[" + formId + "]}").status);
		assertEquals("2", PartnerSupport.query("SELECT COUNT(*) FROM go_report_forms WHERE name = 'Weekly plan'"));
		assertEquals(200, admin.send("DELETE", ad("/report/form"), "{\"ids\":[" + formId + "]}").status);
		// Once deleted, the form reads as 400 rather than 404.
		assertEquals(400, alice.get(api("/report/form/" + formId)).status);
		assertEquals("COPY_REPORT_FORM", PartnerSupport.query("SELECT action FROM go_audit_logs WHERE action = 'COPY_REPORT_FORM'"));
	}

	@Test
	public void dailySeriesReportWrittenThenCommentedAndAnswered() throws Exception {
		long folderId = folder("Daily standup", 501, "0 0 9 * * ?", false, 3);
		long reportId = undone(bob, folderId);
		assertEquals("<p>Done today:</p>", data(bob.get(api("/report/folder/" + folderId + "/form"))).get("content").asText());
		// Only the reporter writes the report; the folder's creator is refused with 403.
		assertEquals(403, alice.send("PUT", api("/report/" + reportId), "{\"content\":\"not mine\"}").status);
		// Writing content moves the report to DONE, as the PUT reply shows.
		assertEquals("DONE", data(bob.send("PUT", api("/report/" + reportId), "{\"content\":\"<p>Fixed the login page</p>\"}")).get("status").asText());

		JsonNode reports = data(alice.get(api("/report/folder/" + folderId + "/reports")));
		assertEquals(1, reports.size());
		assertEquals("Bob Lee", reports.get(0).get("reporter").get("name").asText());
		long commentId = data(alice.post(api("/report/" + reportId + "/comment"), "{\"content\":\"Nice work\"}")).get("id").asLong();
		// A reply carries the id of the comment it answers as its thread, so the thread equals
		// commentId.
		assertEquals(commentId, data(bob.post(api("/report/" + reportId + "/comment/" + commentId + "/reply"), "{\"content\":\"Thanks\"}")).get("thread").asLong());
		JsonNode comments = data(alice.get(api("/report/" + reportId + "/comment")));
		// Index 1 holds the reply, which places it after the comment it answers.
		assertEquals("Thanks", comments.get(1).get("content").asText());
		// Only a comment's author edits it; replying does not let bob change alice's comment.
		assertEquals(403, bob.send("PUT", api("/report/" + reportId + "/comment/" + commentId), "{\"content\":\"changed\"}").status);
		// An empty comment is refused with 400.
		assertEquals(400, alice.post(api("/report/" + reportId + "/comment"), "{\"content\":\"\"}").status);

		// the series as its folder lists it, and who read it
		long seriesId = data(alice.get(api("/report/folder/" + folderId + "/series"))).get("series").get("content").get(0).get("id").asLong();
		assertEquals(1, data(alice.get(api("/report/series/" + seriesId))).get("reports").size());
		// The read log lists alice, who just read the series, as its first actor.
		assertEquals("Alice Kim", data(alice.get(api("/report/series/" + seriesId + "/log"))).get("logs").get("content").get(0).get("actor").get("name").asText());
		// a manager lets the reporter off; a written report stays written
		assertEquals(200, alice.send("PUT", api("/report/series/reporter/status"), "{\"excludeIds\":[" + reportId + "]}").status);
		assertEquals("DONE", data(bob.get(api("/report/" + reportId))).get("status").asText());
	}

	@Test
	public void searchFindsAWordOfTheReportAndThePrivateFolderKeepsReportsToTheirReporter() throws Exception {
		// A private periodic folder with reporters 2 and 3; both bob and alice later find a report
		// due in it.
		long folderId = folder("Incidents", 501, "0 0 9 * * ?", true, 2, 3);
		data(bob.send("PUT", api("/report/" + undone(bob, folderId)), "{\"content\":\"Restarted the gateway\"}"));
		assertEquals(1, data(bob.get(api("/search/report?keyword=gateway"))).size());
		assertEquals(0, data(bob.get(api("/search/report?keyword=zeppelin"))).size());
		// The detail search type filters by reporter name instead of by keyword.
		assertEquals(1, data(bob.get(api("/search/report?stype=detail&reporterName=Bob"))).size());
		// Alice heads the department and reads all; Fay, of no department and no reporter, finds nothing
		assertEquals(1, data(alice.get(api("/search/report?keyword=gateway"))).size());
		assertEquals(0, data(Http.signIn("fay", "fay-pass-1", false).get(api("/search/report?keyword=gateway"))).size());

		// a reporter of the private folder who is no manager reads only his own
		long aliceReport = undone(alice, folderId);
		data(alice.send("PUT", api("/report/" + aliceReport), "{\"content\":\"Rotated the keys\"}"));
		// Clearing the folder's creator and the master flag on membership row 530 removes the
		// rights that let alice read every report in the folder. The finally block sets the flag
		// back so the other tests still run with it set.
		GoServer.execute("UPDATE go_report_folders SET creatorId = NULL WHERE id = " + folderId);
		GoServer.execute("UPDATE go_dept_members SET master = FALSE WHERE id = 530");
		try {
			assertEquals(403, bob.get(api("/report/" + aliceReport)).status);
			// Alice now sees only her own report in the private folder and no longer finds bob's
			// gateway report.
			assertEquals(1, data(alice.get(api("/report/folder/" + folderId + "/reports"))).size());
			assertEquals(0, data(alice.get(api("/search/report?keyword=gateway"))).size());
		} finally {
			GoServer.execute("UPDATE go_dept_members SET master = TRUE WHERE id = 530");
		}

		// the admin's full import rebuilds the index from the database
		assertEquals(200, admin.get(ad("/search/report/full-import")).status);
		// Bob still finds his report after the rebuild, so the rebuilt index takes it from the
		// stored rows.
		assertEquals(1, data(bob.get(api("/search/report?keyword=gateway"))).size());
	}

	@Test
	public void folderListsStateFavouritesOrderAndTransfer() throws Exception {
		// Both folders are occasional (null rule); bob reports in the first, and the second has no
		// reporters.
		long folderId = folder("Sales calls", 501, null, false, 3);
		long otherId = folder("Hiring", 501, null, false);
		// Index 1 of bob's department list is expected to be Engineering, so the order of that
		// list is part of what is checked.
		JsonNode engineering = data(bob.get(api("/report/department"))).get(1);
		assertEquals("Engineering", engineering.get("name").asText());
		assertTrue(engineering.get("folders").size() >= 2);
		assertEquals(200, alice.send("PUT", api("/report/folder/status/inactive"), "{\"ids\":[" + otherId + "]}").status);
		assertTrue(data(bob.get(api("/report/department/501/inactive"))).size() >= 1);
		// closedcheck answers a bare JSON boolean, true once a folder has been made inactive.
		assertTrue(data(bob.get(api("/report/folder/closedcheck"))).asBoolean());
		// Bob, a member of the department, is refused when he tries to change a folder's status.
		assertEquals(403, bob.send("PUT", api("/report/folder/status/active"), "{\"ids\":[" + otherId + "]}").status);

		data(bob.post(api("/report/folder/" + folderId + "/favorite"), null));
		data(bob.post(api("/report/folder/" + otherId + "/favorite"), null));
		// The PUT takes the favourites in their new order as an array of id objects; putting
		// Hiring first makes it index 0 of the next read.
		data(bob.send("PUT", api("/report/folder/favorite"), "[{\"id\":" + otherId + "},{\"id\":" + folderId + "}]"));
		assertEquals("Hiring", data(bob.get(api("/report/folder/favorite"))).get(0).get("name").asText());
		// Removing a favourite for a folder id that does not exist gives 400.
		assertEquals(400, bob.send("DELETE", api("/report/folder/99999/favorite"), null).status);

		// The saved order starts with a separator named Team and the Sales calls folder, then
		// appends every other folder of the department in its listed order. Existing separators
		// are skipped and no folder is left out of the saved order.
		StringBuilder order = new StringBuilder("[{\"separator\":true,\"name\":\"Team\"},{\"id\":" + folderId + "}");
		for (JsonNode node : data(alice.get(api("/report/folder/department/501"))).get("folders")) {
			if (node.get("id").asLong() != folderId && !node.has("separator")) {
				order.append(",{\"id\":").append(node.get("id")).append('}');
			}
		}
		data(alice.send("PUT", api("/report/folder/department/501"), order + "]"));
		JsonNode nodes = data(alice.get(api("/report/folder/department/501"))).get("folders");
		assertEquals("Team", nodes.get(0).get("name").asText());
		assertEquals("Sales calls", nodes.get(1).get("name").asText());

		// an occasional report, then the folder moves to Platform, below the department Alice heads
		assertEquals(403, alice.post(api("/report"), "{\"folder\":{\"id\":" + folderId + "},\"content\":\"call\"}").status);
		long reportId = data(bob.post(api("/report"), "{\"folder\":{\"id\":" + folderId + "},\"content\":\"Called ACME\"}")).get("id").asLong();
		// The folder moves from 501 to 503, and 503's subdepartment list then shows it first.
		data(alice.send("PUT", api("/report/folder/department/501/transfer/503"), "{\"ids\":[" + folderId + "]}"));
		JsonNode sub = data(alice.get(api("/report/folder/subdept?deptId=503&property=department")));
		assertEquals("Sales calls", sub.get(0).get("name").asText());
		// Asking for department 502's folders is refused with 400, unlike 503.
		assertEquals(400, alice.get(api("/report/folder/subdept?deptId=502")).status);
		// With no deptId given, bob gets an empty list.
		assertEquals(0, data(bob.get(api("/report/folder/subdept"))).size());
		assertEquals(200, bob.send("DELETE", api("/report/" + reportId), null).status);
		// A deleted report reads as 404, while the deleted folder below reads as 400.
		assertEquals(404, bob.get(api("/report/" + reportId)).status);
		assertEquals(200, alice.send("DELETE", api("/report/folder"), "{\"ids\":[" + folderId + "," + otherId + "]}").status);
		assertEquals(400, alice.get(api("/report/folder/" + folderId)).status);
	}

	@Test
	public void refusedFoldersAndReports() throws Exception {
		// Template for a periodic folder: %d is the department id and %s the repeat rule, so each
		// call below changes only those two values.
		String base = "{\"name\":\"Bad\",\"deptId\":%d,\"reportType\":\"PERIODIC\",\"repeatRule\":\"%s\",\"reporters\":[]}";
		// A rule not in the form the other folders use is refused with 400, as is an empty rule; a
		// valid rule in department 502 is refused with 403.
		assertEquals(400, alice.post(api("/report/folder"), String.format(base, 501, "every day")).status);
		assertEquals(400, alice.post(api("/report/folder"), String.format(base, 501, "")).status);
		assertEquals(403, alice.post(api("/report/folder"), String.format(base, 502, "0 0 9 * * ?")).status);
		// a closed folder takes no reports
		long folderId = folder("Night shift", 501, "0 0 9 * * ?", false, 3);
		long reportId = undone(bob, folderId);
		// With the folder inactive, writing the due report fails with 400, and so does blank
		// content.
		data(alice.send("PUT", api("/report/folder/status/inactive"), "{\"ids\":[" + folderId + "]}"));
		assertEquals(400, bob.send("PUT", api("/report/" + reportId), "{\"content\":\"late\"}").status);
		assertEquals(400, bob.send("PUT", api("/report/" + reportId), "{\"content\":\" \"}").status);
		// This series' only report has no earlier one, so prev answers 404.
		assertEquals(404, bob.get(api("/report/" + reportId + "/prev")).status);
	}

	@Test
	public void adminListsDownloadsAndSetsViewersAndAttachmentsGo() throws Exception {
		long folderId = folder("Audits", 501, null, true, 3);
		// The file goes under the attachment directory's temp folder, with a nanoTime suffix so
		// that runs do not collide.
		Path temp = Paths.get(System.getProperty("go.attach.dir"), "temp", "20260101", "r" + System.nanoTime());
		Files.createDirectories(temp.getParent());
		Files.write(temp, "audit log".getBytes(StandardCharsets.UTF_8));
		// The attachment's filePath is given relative to temp; the server finds the written file
		// from it, as the download body shows.
		JsonNode report = data(bob.post(api("/report"), "{\"folder\":{\"id\":" + folderId + "},\"content\":\"Audit\",\"attaches\":[{\"hostId\":\"local\","
				+ "\"filePath\":\"/20260101/" + temp.getFileName() + "\",\"fileName\":\"audit.txt\"}]}"));
		String download = api("/report/" + report.get("id").asLong() + "/download/" + report.get("attaches").get(0).get("id").asLong());
		assertEquals("audit log", bob.get(download).body);

		assertTrue(data(admin.get(ad("/report/department/501/folders?statusFilter=active"))).size() >= 1);
		Reply csv = admin.get(ad("/report/department/501/folders/download"));
		// The CSV has a row for the folder that begins with its name, its type and 1.
		assertTrue(csv.body, csv.body.contains("Audits,OCCASIONAL,1,"));
		// Fay reads the private folder's reports once she views it
		Http fay = Http.signIn("fay", "fay-pass-1", false);
		assertEquals(403, fay.get(api("/report/folder/" + folderId + "/reports")).status);
		// Adding 202 as a viewer of the private folder turns fay's 403 into a list with the one
		// report; removing that viewer brings the 403 back.
		data(admin.post(ad("/report/folder/viewer/202"), "{\"ids\":[" + folderId + "]}"));
		assertEquals(1, data(fay.get(api("/report/folder/" + folderId + "/reports"))).size());
		data(admin.send("DELETE", ad("/report/folder/" + folderId + "/viewer/202"), null));
		assertEquals(403, fay.get(api("/report/folder/" + folderId + "/reports")).status);

		// Deleting the folder's attachments removes the file the earlier download read, so the
		// same URL now gives 404.
		data(admin.send("DELETE", ad("/report/folder/attach"), "{\"ids\":[" + folderId + "]}"));
		assertEquals(404, bob.get(download).status);
	}
}
