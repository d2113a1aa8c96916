/*
 * Drives the task module end to end over HTTP, using three user sessions and one admin session
 * shared by all tests. Setup creates one issue type and keeps its JSON in bug. The helpers folder,
 * task and act build on it: each test makes its own folder in department 501 that takes this type,
 * adds tasks to it and moves them by transition name. Bodies are written with single quotes, and
 * send turns them into double quotes before a request goes out. The tests cover configuration,
 * types, folders, workflow, lists, files, figures, admin views, search and posting a task to a
 * board.
 */
package com.evladex.go.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Tasks: the admin's issue types and configuration, Engineering's folders (alice heads
 * Engineering, bob is a member, fay is not), tasks along their workflow, activities, comments and
 * files, lists, figures, the search index, and a task posted to a board. JSON is written with
 * single quotes.
 */
public class TaskApiTest {

	private static Http alice;
	private static Http bob;
	private static Http fay;
	private static Http admin;
	/** The issue type Bug: Open, Fixing, Closed; Fix (Open to Fixing), Close (Fixing to Closed, an approval). */
	private static JsonNode bug;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		fay = Http.signIn("fay", "fay-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", true);
		// Open lets six attributes be edited and Fixing only CONTENT, which the workflow test
		// relies on when a rename is ignored. The data node kept here carries the transition ids
		// that act looks up.
		bug = send(admin, "POST", ad("/task/type"), "{'name':'Bug','statuses':[{'name':'Open','type':'READY','editableAttributes':['NAME','CONTENT',"
				+ "'ASSIGNEE','APPROVER','DUE_DATE','ATTACH']},{'name':'Fixing','type':'PROGRESS','editableAttributes':['CONTENT']},{'name':'Closed',"
				+ "'type':'COMPLETE'}],'transitions':[{'name':'Fix','fromStatus':'Open','toStatus':'Fixing'},{'name':'Close','fromStatus':'Fixing',"
				+ "'toStatus':'Closed','approval':true}]}").data();
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	private static String ad(String path) {
		return GoServer.adminUrl("/ad/api" + path);
	}

	private static Reply send(Http http, String method, String url, String json) throws IOException {
		// Every single quote becomes a double quote, so a value containing an apostrophe cannot be
		// sent through this helper; null passes through for requests without a body.
		return http.send(method, url, json == null ? null : json.replace('\'', '"'));
	}

	/** A folder of Engineering made by alice, taking Bug. */
	private static long folder(String name) throws IOException {
		// The folder takes only bug, by id; the folder test confirms through departmentName that
		// deptId 501 is Engineering.
		return send(alice, "POST", api("/task/folder"), "{'name':'" + name + "','deptId':501,'types':[{'id':" + bug.get("id") + "}]}").data().get("id").asLong();
	}

	/** A Bug of the folder assigned to bob, alice approving it. */
	private static long task(long folderId, String name, String attaches) throws IOException {
		// attaches goes into the array as raw text, so it must be empty or the single-quoted JSON
		// that upload returns.
		return send(alice, "POST", api("/task"), "{'folderId':" + folderId + ",'issueTypeId':" + bug.get("id") + ",'name':'" + name
				+ "','content':'Steps','assignees':[{'id':3}],'approvers':[{'id':2}],'attaches':[" + attaches + "]}").data().get("id").asLong();
	}

	/**
	 * Finds the transition id by name in the JSON saved at setup and sends a PUT without a body;
	 * an unknown name throws before any request is sent.
	 */
	private static Reply act(Http http, long taskId, String transition) throws IOException {
		for (JsonNode node : bug.get("transitions")) {
			if (node.get("name").asText().equals(transition)) {
				return http.send("PUT", api("/task/" + taskId + "/action/" + node.get("id")), null);
			}
		}
		throw new IllegalArgumentException(transition);
	}

	private static String upload(Http http, String name, String text) throws IOException {
		// Returns the uploaded file's data node as text with " turned into ', ready to be placed
		// inside a body that send converts back.
		return http.upload("POST", api("/file"), name, text.getBytes(StandardCharsets.UTF_8)).data().toString().replace('"', '\'');
	}

	@Test
	public void configurationIsInitialisedOnceAndNamesCalendarViewers() throws Exception {
		// Init is posted twice, and the type count read between the calls is unchanged afterwards,
		// so a second init adds nothing.
		assertEquals(200, admin.post(ad("/task/config/init"), null).status);
		assertTrue(admin.get(ad("/task/config/init")).data().get("init").asBoolean());
		int types = alice.get(api("/task/type")).data().size();
		assertEquals(200, admin.post(ad("/task/config/init"), null).status);
		assertEquals(types, alice.get(api("/task/type")).data().size());
		assertTrue(admin.get(ad("/task/config")).data().get("folderCreate").asBoolean());
		// calendarViewers names only user 3, so checkviewer is true for bob and false for alice.
		send(admin, "PUT", ad("/task/config"), "{'folderCreate':true,'calendarViewers':{'nodes':[{'nodeType':'user','nodeId':3}]}}").data();
		assertTrue(bob.get(api("/task/checkviewer")).data().asBoolean());
		assertFalse(alice.get(api("/task/checkviewer")).data().asBoolean());
	}

	@Test
	public void issueTypeHoldsItsWorkflowAndStaysWhileFoldersTakeIt() throws Exception {
		String type = ad("/task/type/" + bug.get("id"));
		// Statuses come back in the order they were given, so index 2 is Closed.
		JsonNode closed = admin.get(type).data().get("statuses").get(2);
		assertEquals("COMPLETE", admin.get(type + "/status/" + closed.get("id")).data().get("type").asText());
		assertEquals(1, admin.get(ad("/task/type?keyword=Bug")).data().size());
		folder("Typed");
		// The folder just made takes bug, so deleting the type is refused with 400.
		assertEquals(400, send(admin, "DELETE", ad("/task/type"), "{'ids':[" + bug.get("id") + "]}").status);
		// Two statuses with the same name are refused.
		assertEquals(400, send(admin, "POST", ad("/task/type"), "{'name':'Twice','statuses':[{'name':'A'},{'name':'A'}]}").status);
		long spare = send(admin, "POST", ad("/task/type"), "{'name':'Spare','statuses':[{'name':'New'}]}").data().get("id").asLong();
		assertEquals("Spare 2", send(admin, "PUT", ad("/task/type/" + spare), "{'name':'Spare 2','statuses':[{'name':'New'}]}").data().get("name").asText());
		assertEquals(200, send(admin, "DELETE", ad("/task/type"), "{'ids':[" + spare + "]}").status);
	}

	@Test
	public void folderIsMadeChangedStoppedMovedAndDeletedByItsManagers() throws Exception {
		long id = folder("Release");
		String url = api("/task/folder/" + id);
		assertEquals("Engineering", bob.get(url).data().get("departmentName").asText());
		String change = "{'name':'Release 2','types':[{'id':" + bug.get("id") + "}]}";
		// bob can read the folder but cannot change it; fay can neither read it nor create a
		// folder in 501.
		assertEquals(403, send(bob, "PUT", url, change).status);
		assertEquals("Release 2", send(alice, "PUT", url, change).data().get("name").asText());
		assertEquals(403, fay.get(url).status);
		// The replace adds deptId 501 after the types array in the create body.
		assertEquals(403, send(fay, "POST", api("/task/folder"), change.replace("}]}", "}],'deptId':501}")).status);

		assertEquals(200, alice.send("PUT", api("/task/folder/stop?id=" + id), null).status);
		// A stopped folder accepts no new task; after restart, task() creates one again.
		assertEquals(400, send(alice, "POST", api("/task"), "{'folderId':" + id + ",'issueTypeId':" + bug.get("id") + ",'name':'Late'}").status);
		assertTrue(alice.get(api("/task/folder/stop")).body.contains("\"Release 2\""));
		assertEquals(200, alice.send("PUT", api("/task/folder/restart?id=" + id), null).status);
		task(id, "On time", "");

		// The transfer moves the folder to department 502, and after the delete the folder reads
		// as 404.
		assertEquals(200, send(alice, "PUT", api("/task/folder/transfer/dept/502"), "{'ids':[" + id + "]}").status);
		assertEquals(502, alice.get(url).data().get("deptId").asLong());
		assertEquals(200, alice.send("DELETE", url, null).status);
		assertEquals(404, alice.get(url).status);
	}

	@Test
	public void departmentListKeepsSeparatorsFavouritesAndShares() throws Exception {
		long id = folder("Roadmap");
		// The body holds a separator node and then the folder node; the index check shows the
		// saved order is kept.
		send(alice, "PUT", api("/task/folder/dept/501"), "[{'separator':true,'name':'Plans'},{'id':" + id + "}]").data();
		String nodes = alice.get(api("/task/folder/dept/501")).body;
		assertTrue(nodes, nodes.indexOf("\"Plans\"") >= 0 && nodes.indexOf("\"Plans\"") < nodes.indexOf("\"Roadmap\""));

		String favorite = api("/task/folder/" + id + "/favorite");
		assertEquals(200, bob.post(favorite, null).status);
		// A second favourite add gives 400, and a second remove gives 404.
		assertEquals(400, bob.post(favorite, null).status);
		assertEquals(id, bob.get(api("/task/folder/favorite")).data().get(0).get("id").asLong());
		assertEquals(200, bob.send("DELETE", favorite, null).status);
		assertEquals(404, bob.send("DELETE", favorite, null).status);

		// Sharing with user 202 makes the folder readable to fay and lists it among public
		// folders.
		send(alice, "PUT", api("/task/folder/" + id), "{'name':'Roadmap','types':[{'id':" + bug.get("id") + "}],'share':{'nodes':[{'nodeType':'user',"
				+ "'nodeId':202}]}}").data();
		assertEquals("Fay Moon", fay.get(api("/task/folder/" + id + "/share")).data().get(0).get("nodeName").asText());
		assertTrue(fay.get(api("/task/folder/public")).body.contains("\"Roadmap\""));
		// The names come back in the workflow order of the type.
		assertEquals("[\"Open\",\"Fixing\",\"Closed\"]", fay.get(api("/task/statuses?folderId[]=" + id)).data().toString());
		assertEquals(8, fay.get(api("/task/field/predefined")).data().size());
	}

	@Test
	public void taskMovesOnlyAsItsWorkflowLeadsAndIsApprovedByItsApprover() throws Exception {
		long id = task(folder("Workflow"), "Crash on save", "");
		String url = api("/task/" + id);
		// From Open only Fix is offered. Close from Open gives 400, fay gets 403, and a second Fix
		// gives 400 because the task has left Open.
		assertEquals("Fix", bob.get(url + "/action").data().get(0).get("name").asText());
		assertEquals(403, act(fay, id, "Fix").status);
		assertEquals(400, act(bob, id, "Close").status);
		assertEquals("Fixing", act(bob, id, "Fix").data().get("statusName").asText());
		assertEquals(400, act(bob, id, "Fix").status);

		// In Fixing only CONTENT is editable, so the PUT keeps the old name and saves only the new
		// content.
		assertEquals("[\"CONTENT\"]", bob.get(url + "/attribute/editable").data().toString());
		JsonNode saved = send(bob, "PUT", url, "{'name':'Renamed','content':'Found it'}").data();
		assertEquals("Crash on save", saved.get("name").asText());
		assertEquals("Found it", saved.get("content").asText());

		// Close needs approval, so the assignee gets 403 and the approver moves the task; the
		// newest log comes first and names both statuses.
		assertEquals(403, act(bob, id, "Close").status);
		assertEquals("Closed", act(alice, id, "Close").data().get("statusName").asText());
		assertTrue(alice.get(url + "/logs").data().get(0).get("message").asText().contains("Fixing -> Closed"));
		// The expected 6 equals the number of attributes editable in Open.
		assertEquals(6, alice.get(api("/task/attribute/writable/" + bug.get("id"))).data().size());
		// bob, the assignee, cannot delete the task; alice, its creator and approver, can.
		assertEquals(403, bob.send("DELETE", url, null).status);
		assertEquals(200, alice.send("DELETE", url, null).status);
	}

	@Test
	public void listsShowTheTasksOfTheirUsersAndFolderDownloadsAsCsv() throws Exception {
		long folderId = folder("Listed");
		long first = task(folderId, "Paint the door", "");
		task(folderId, "Fix the roof", "");
		// The trailing comma keeps the match exact: "\"id\":12," cannot match inside "\"id\":123".
		String listed = "\"id\":" + first + ",";
		assertTrue(bob.get(api("/task/assigned?offset=100")).body.contains(listed));
		assertTrue(alice.get(api("/task/requested?offset=100")).body.contains(listed));
		// The task appears among alice's approvable tasks only after Fix brings it to Fixing,
		// where Close awaits her approval.
		assertFalse(alice.get(api("/task/approvable?offset=100")).body.contains(listed));
		act(bob, first, "Fix").data();
		assertTrue(alice.get(api("/task/approvable?offset=100")).body.contains(listed));

		JsonNode found = bob.get(api("/task/folder/" + folderId + "/task?keyword=roof")).data();
		assertEquals(1, found.size());
		assertEquals("Fix the roof", found.get(0).get("name").asText());
		Reply csv = bob.get(api("/task/download/" + folderId + "?property=name&direction=asc"));
		// The CSV has a header row and a row for each task, giving its name, type, status, creator
		// and assignees.
		assertTrue(csv.body, csv.body.contains("Task,Issue type,Status,Creator,Assignees,Due,Made"));
		assertTrue(csv.body, csv.body.contains("Fix the roof,Bug,Open,Alice Kim,Bob Lee"));
		// The date range is wide, so a task made at any time falls inside it.
		assertTrue(alice.get(api("/task/depts/501?fromDate=2000-01-01T00:00:00.000Z&toDate=2100-01-01T00:00:00.000Z")).body.contains("Paint the door"));
	}

	@Test
	public void activitiesCarryFilesAndComments() throws Exception {
		long taskId = task(folder("Worked"), "Write the manual", "");
		// The upload result goes straight into attaches; the next lines download the same text
		// back through the activity.
		JsonNode activity = send(bob, "POST", api("/task/" + taskId + "/activity"), "{'content':'First chapter','attaches':["
				+ upload(bob, "chapter.txt", "gyroscope calibration") + "]}").data();
		String url = api("/task/activity/" + activity.get("id"));
		assertEquals("gyroscope calibration", alice.get(url + "/download/" + activity.get("attaches").get(0).get("id")).body);
		assertEquals(1, bob.get(api("/task/" + taskId + "/activity/" + activity.get("id"))).data().get("attaches").size());
		assertEquals("chapter.txt", alice.get(api("/task/" + taskId + "/activity/attach")).data().get(0).get("name").asText());

		long commentId = send(alice, "POST", url + "/comment", "{'content':'Looks good'}").data().get("id").asLong();
		// A blank comment gives 400, a non-member gives 403, and another user cannot edit alice's
		// comment.
		assertEquals(400, send(alice, "POST", url + "/comment", "{'content':' '}").status);
		assertEquals(403, send(fay, "POST", url + "/comment", "{'content':'Me too'}").status);
		assertEquals(403, send(bob, "PUT", url + "/comment/" + commentId, "{'content':'Mine now'}").status);
		assertEquals("Very good", send(alice, "PUT", url + "/comment/" + commentId, "{'content':'Very good'}").data().get("content").asText());
		assertEquals("Very good", bob.get(url + "/comment").data().get(0).get("content").asText());
	}

	@Test
	public void figuresCountTasksByTheKindOfTheirStatus() throws Exception {
		long folderId = folder("Counted");
		// One task is moved to Fixing (PROGRESS) and one stays in Open (READY), giving total 2,
		// ready 1 and progress 1.
		act(bob, task(folderId, "Done soon", ""), "Fix").data();
		task(folderId, "Waiting", "");
		JsonNode folder = alice.get(api("/task/present/folder?folderId=" + folderId + "&issueTypeId=" + bug.get("id"))).data();
		assertEquals(2, folder.get("total").asInt());
		assertEquals(1, folder.get("ready").asInt());
		assertEquals(1, folder.get("progress").asInt());
		assertTrue(alice.get(api("/task/present/folders?deptId=501")).body.contains("\"name\":\"Counted\""));
		String bobs = api("/task/present/member?deptId=501&memberId=3&folderId=" + folderId + "&issueTypeId=" + bug.get("id"));
		// Member 3 is the assignee of both tasks, so the total is 2; a startDate far ahead gives
		// 0, and a value that is not a date gives 400.
		assertEquals(2, alice.get(bobs).data().get("total").asInt());
		assertEquals(0, alice.get(bobs + "&startDate=21000101").data().get("total").asInt());
		assertEquals(400, alice.get(bobs + "&startDate=tomorrow").status);
		assertEquals(2, alice.get(api("/task/present/members?deptId=501")).data().size());
		// The check uses >= 2 because other tests add tasks to the same server.
		assertTrue(admin.get(ad("/task/present")).data().get("taskCount").asInt() >= 2);
	}

	@Test
	public void adminListsFoldersNamesViewersAndRemovesFiles() throws Exception {
		long folderId = folder("Audited");
		long taskId = task(folderId, "Filed", upload(alice, "spec.txt", "spec"));
		assertEquals("Audited", admin.get(ad("/task/folder?keyword=Audited")).data().get(0).get("name").asText());
		// The row gives the folder name, department, type, a task count of 1, a size of 0.0 and
		// the state.
		assertTrue(admin.get(ad("/task/folder/download?keyword=Audited")).body.contains("Audited,Engineering,Bug,1,0.0,Alive"));
		assertTrue(admin.get(ad("/task/department/501/folders/download")).body.contains("Folder,State,Shared with,Size (MB)"));
		assertTrue(admin.get(ad("/task/department/501/folders?statusFilter=live&offset=100")).body.contains("\"Audited\""));

		// As a viewer, fay can read the task but still cannot create one; removing her brings the
		// 403 back.
		assertEquals(200, send(admin, "POST", ad("/task/folder/viewer/202"), "{'ids':[" + folderId + "]}").status);
		assertEquals(200, fay.get(api("/task/" + taskId)).status);
		assertEquals(403, send(fay, "POST", api("/task"), "{'folderId':" + folderId + ",'issueTypeId':" + bug.get("id") + ",'name':'No'}").status);
		assertEquals(200, admin.send("DELETE", ad("/task/folder/" + folderId + "/viewer/202"), null).status);
		assertEquals(403, fay.get(api("/task/" + taskId)).status);

		// Removing the folder's files leaves the task with no attaches.
		assertEquals(200, send(admin, "DELETE", ad("/task/folder/attach"), "{'ids':[" + folderId + "]}").status);
		assertEquals(0, alice.get(api("/task/" + taskId)).data().get("attaches").size());
	}

	@Test
	public void searchFindsTasksOfReadableFoldersOnly() throws Exception {
		long folderId = folder("Searched");
		long taskId = task(folderId, "Tune the carburetor", upload(alice, "parts.txt", "flywheel"));
		// The search matches both the task name and the text of the attached file; fay cannot read
		// the folder, so she finds nothing.
		assertEquals(taskId, bob.get(api("/search/task?keyword=carburetor")).data().get(0).get("id").asLong());
		assertEquals(taskId, bob.get(api("/search/task?keyword=flywheel")).data().get(0).get("id").asLong());
		assertEquals(0, bob.get(api("/search/task?keyword=zeppelin")).data().size());
		assertEquals(0, fay.get(api("/search/task?keyword=carburetor")).data().size());
		assertEquals(taskId, bob.get(api("/search/task?stype=detail&name=carburetor&folderIds=" + folderId)).data().get(0).get("id").asLong());
		assertEquals(1, bob.get(api("/task/folder/" + folderId + "/task/search?keyword=tune")).data().size());

		// The direct SQL change skips indexing; the folder reindex makes the new name searchable,
		// and a full import keeps it.
		GoServer.execute("UPDATE go_tasks SET name = 'Oil the hinges' WHERE id = " + taskId);
		assertEquals(200, admin.get(ad("/search/task/reindex?folderId=" + folderId)).status);
		assertEquals(taskId, bob.get(api("/search/task?keyword=hinges")).data().get(0).get("id").asLong());
		assertEquals(200, admin.get(ad("/search/task/full-import")).status);
		assertEquals(taskId, bob.get(api("/search/task?keyword=hinges")).data().get(0).get("id").asLong());
	}

	@Test
	public void folderSearchIsSortedByTheProperty() throws Exception {
		long folderId = folder("Sorted");
		task(folderId, "Bake bread", "");
		task(folderId, "Cut wood", "");
		task(folderId, "Air the room", "");
		// In descending name order, Cut wood comes first and Air the room third.
		JsonNode found = bob.get(api("/task/folder/" + folderId + "/task/search?property=name&direction=desc")).data();
		assertEquals("Cut wood", found.get(0).get("name").asText());
		assertEquals("Air the room", found.get(2).get("name").asText());
	}

	@Test
	public void taskIsPostedToABoard() throws Exception {
		long taskId = task(folder("Posted"), "Ship the release", "");
		// The task and a new file are posted to board 4000; the stream sorted by createdAt desc
		// shows the new post first.
		assertEquals(200, send(bob, "PUT", api("/linkage/task/post/4000"), "{'taskId':" + taskId + ",'attaches':[" + upload(bob, "notes.txt", "n") + "]}").status);
		JsonNode post = bob.get(api("/board/4000/posts/stream?sorts=createdAt%20desc")).data().get(0);
		assertEquals("Ship the release", post.get("title").asText());
		assertEquals("notes.txt", post.get("attaches").get(0).get("name").asText());
	}
}
