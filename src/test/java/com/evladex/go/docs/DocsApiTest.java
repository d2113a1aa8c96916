/*
 * Drives the documents endpoints over HTTP with three shared sessions: two users and the admin.
 * Folders come from the admin endpoint. Each document is a file upload followed by a document post
 * that attaches the uploaded path, so the upload must finish first. Each test makes its own
 * folders. A folder with approval holds new documents in WAITING until the approver acts, while
 * one without it completes them at once. Search is checked before and after a direct database
 * change and the admin's full import.
 */
package com.evladex.go.docs;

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
 * The documents library through the API: the admin's folders, documents with attachments that
 * wait for their folder's approver, versions, comments and readers, lists and their Excel file,
 * favourites, and the search index with the admin's reindex.
 */
public class DocsApiTest {

	private static Http alice;
	private static Http bob;
	private static Http admin;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		admin = Http.signIn("admin", "admin-pass-1", true);
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/** A folder the admin makes; with approval, bob approves its documents. */
	private static long folder(String name, boolean approval) throws IOException {
		// Returns the new folder's id from the data of the admin's reply.
		return admin.post(GoServer.adminUrl("/ad/api/docs/companyfolder"), "{\"name\":\"" + name + "\",\"approval\":" + approval + ",\"approverIds\":[3]}")
				.data().get("id").asLong();
	}

	/** A document alice writes in the folder, with a text file of the content given attached. */
	private static JsonNode write(long folderId, String title, String content, String attached) throws IOException {
		// Uploads first; the returned filePath is what the document's attaches entry names, always
		// under the file name notes.txt.
		String path = alice.upload("POST", api("/file"), "notes.txt", attached.getBytes(StandardCharsets.UTF_8)).data().get("filePath").asText();
		// Title and content go into the JSON as given, so they must hold no quotes or backslashes.
		return alice.post(api("/docs"), "{\"folderId\":" + folderId + ",\"title\":\"" + title + "\",\"content\":\"" + content
				+ "\",\"attaches\":[{\"filePath\":\"" + path + "\",\"fileName\":\"notes.txt\"}]}").data();
	}

	@Test
	public void documentsWaitForTheApproverWhoApprovesOrRejects() throws Exception {
		long folder = folder("Policies", true);
		long approved = write(folder, "Leave policy", "Leave needs a form", "Form L1").get("id").asLong();
		JsonNode rejected = write(folder, "Travel policy", "Trains only", "Form T1");
		// In an approval folder a new document is WAITING, and the folder's registered list stays
		// empty.
		assertEquals("WAITING", rejected.get("status").asText());
		assertEquals(0, alice.get(api("/docs/folder/" + folder + "/docses")).data().size());
		// At least the two documents just written are waiting.
		assertTrue(alice.get(api("/docs/registwaiting/count")).data().get("count").asInt() >= 2);
		assertTrue(bob.get(api("/docs/folder/approvewaiting")).data().toString().contains("Travel policy"));

		// Only the approver may approve; the writer gets 403.
		assertEquals(403, alice.send("PUT", api("/docs/" + approved + "/approved"), null).status);
		bob.send("PUT", api("/docs/" + approved + "/approved"), null).data();
		// Rejection takes its reason in the str field, read back later as reason.
		bob.send("PUT", api("/docs/" + rejected.get("id").asLong() + "/rejected"), "{\"str\":\"Planes too\"}").data();
		JsonNode registered = alice.get(api("/docs/folder/" + folder + "/docses")).data();
		assertEquals(1, registered.size());
		assertEquals("Leave policy", registered.get(0).get("title").asText());
		assertEquals("Planes too", alice.get(api("/docs/" + rejected.get("id").asLong() + "/rejected")).data().get("reason").asText());
		// An already approved document cannot be approved again, so the call gets 400.
		assertEquals(400, bob.send("PUT", api("/docs/" + approved + "/approved"), null).status);
		// the rejected document goes back to its writer, unsubmitted, and she removes it
		alice.send("PUT", api("/docs/" + rejected.get("id").asLong() + "/tempsave"), null).data();
		assertEquals("TEMPSAVE", alice.get(api("/docs/" + rejected.get("id").asLong())).data().get("docs").get("status").asText());
		// After tempsave the approver gets 404 for the document's reader list.
		assertEquals(404, bob.get(api("/docs/docsInfo/" + rejected.get("docsInfoId").asLong() + "/reader")).status);
		alice.send("DELETE", api("/docs/" + rejected.get("id").asLong()), null).data();
		assertEquals(404, alice.get(api("/docs/" + rejected.get("id").asLong())).status);
	}

	@Test
	public void versionsCommentsReadersAndAttachments() throws Exception {
		long folder = folder("Manuals", false);
		JsonNode first = write(folder, "Printer manual", "Press start", "Toner goes left");
		long docsId = first.get("id").asLong();
		long info = first.get("docsInfoId").asLong();
		// Without approval a new document is COMPLETE at once.
		assertEquals("COMPLETE", first.get("status").asText());
		alice.send("PUT", api("/docs/" + docsId), "{\"title\":\"Printer manual\",\"content\":\"Press start twice\"}").data();
		// An empty title is refused with 400, and the version count stays at two.
		assertEquals(400, alice.send("PUT", api("/docs/" + docsId), "{\"title\":\"\",\"content\":\"Press start\"}").status);
		JsonNode versions = alice.get(api("/docs/" + docsId + "/versions")).data();
		assertEquals(2, versions.size());
		// Versions are listed newest first.
		assertEquals("Press start twice", versions.get(0).get("content").asText());
		assertEquals(2, bob.get(api("/docs/" + docsId)).data().get("versionCount").asInt());
		// bob's earlier read puts him first in the reader list, shown by his display name.
		assertEquals("Bob Lee", alice.get(api("/docs/docsInfo/" + info + "/reader")).data().get(0).get("reader").get("name").asText());
		long attachId = alice.get(api("/docs/" + docsId + "/attach")).data().get(0).get("id").asLong();
		// The download body is exactly the uploaded text.
		assertEquals("Toner goes left", bob.get(api("/docs/" + docsId + "/download/" + attachId)).body);

		long comment = bob.post(api("/docs/docsInfo/" + info + "/comment"), "{\"content\":\"Clear\"}").data().get("id").asLong();
		alice.post(api("/docs/docsInfo/" + info + "/comment/" + comment + "/reply"), "{\"content\":\"Thanks\"}").data();
		JsonNode comments = alice.get(api("/docs/docsInfo/" + info + "/comment")).data();
		assertEquals(2, comments.size());
		// The reply's thread is the id of the comment it answers, and it is listed after that
		// comment.
		assertEquals(comment, comments.get(1).get("thread").asLong());
		assertEquals(400, bob.post(api("/docs/docsInfo/" + info + "/comment"), "{\"content\":\"\"}").status);
		// Editing another user's comment gets 404, not 403.
		assertEquals(404, alice.send("PUT", api("/docs/docsInfo/" + info + "/comment/" + comment), "{\"content\":\"Mine now\"}").status);
		// Only the writer may delete the document; bob gets 403.
		assertEquals(403, bob.send("DELETE", api("/docs/" + docsId), null).status);
	}

	@Test
	public void searchTheBodyAndTheAttachmentThenReindex() throws Exception {
		long folder = folder("Recipes", false);
		write(folder, "Soup", "Boil carrots slowly", "Season with saffron");
		// A keyword search matches the body text; the next one matches the attachment text.
		assertEquals(1, alice.get(api("/search/docs?keyword=carrots")).data().size());
		assertEquals("Soup", alice.get(api("/search/docs?keyword=saffron")).data().get(0).get("title").asText());
		// A detail search on attachFileContents finds the attachment word, while the same word as
		// a title finds nothing.
		assertEquals(1, alice.get(api("/search/docs?stype=detail&attachFileContents=saffron")).data().size());
		assertEquals(0, alice.get(api("/search/docs?stype=detail&title=saffron")).data().size());

		// The direct row change leaves the index stale until the admin's full import rebuilds it;
		// after that, carrots no longer match and beets do.
		GoServer.execute("UPDATE go_docs SET content = 'Boil beets' WHERE title = 'Soup'");
		admin.get(GoServer.adminUrl("/ad/api/search/docs/full-import")).data();
		assertEquals(0, alice.get(api("/search/docs?keyword=carrots")).data().size());
		assertEquals(1, alice.get(api("/search/docs?keyword=beets")).data().size());
	}

	@Test
	public void folderListsExcelFavoritesAndTheAdminTree() throws Exception {
		long parent = folder("Archive", false);
		// Creates the child folder under the parent through parentId.
		long child = admin.post(GoServer.adminUrl("/ad/api/docs/companyfolder"), "{\"name\":\"Contracts\",\"parentId\":" + parent + "}").data().get("id")
				.asLong();
		JsonNode written = write(child, "Lease", "Ten years", "Signed");
		Http.Reply excel = alice.get(api("/docs/folder/" + child + "/docses/download"));
		assertEquals(200, excel.status);
		// The Excel file is a zip container, so the body starts with PK.
		assertTrue(excel.body.startsWith("PK"));
		assertTrue(alice.get(api("/docs/folder/latestupdate?keyword=lease")).data().size() >= 1);
		// includeType=sub extends the search to the given folder's subfolders, where the document
		// lives.
		assertEquals(1, alice.get(api("/search/docs?folderId=" + parent + "&includeType=sub&keyword=years")).data().size());
		// Opening the document puts it in the latest-read list checked next.
		alice.get(api("/docs/" + written.get("id").asLong())).data();
		assertEquals("Lease", alice.get(api("/docs/folder/latestread?keyword=lease")).data().get(0).get("title").asText());

		// Marks the child folder as a favourite, so it heads the favourites list.
		alice.post(api("/docs/folder/" + child + "/favorite"), null).data();
		assertEquals("Contracts", alice.get(api("/docs/folder/favorite")).data().get(0).get("name").asText());
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/docs/companyfolder?folderId=" + parent)).body.contains("Contracts"));
		// a folder holding documents is not removed; documents enter an approval folder only by an approver
		assertEquals(400, admin.send("DELETE", GoServer.adminUrl("/ad/api/docs/companyfolder/" + child), null).status);
		long approval = folder("Board minutes", true);
		// move/available reports code 400 inside the body for an approval folder; the HTTP status
		// is not checked.
		assertTrue(alice.get(api("/docs/folder/" + approval + "/move/available")).body.contains("\"code\":\"400\""));
		// Moving the writer's document into the approval folder is refused with 403.
		assertEquals(403, alice.send("PUT", api("/docs/foler/" + child + "/docs/move/" + approval), "{\"ids\":[" + written.get("id").asLong() + "]}").status);
	}
}
