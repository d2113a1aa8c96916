/*
 * Tests the survey API end to end with three user sessions signed in once for the class on the
 * shared server. One helper creates and starts a two-question survey, another builds answer JSON
 * from case indexes, so each test works on its own survey while users and database are shared.
 * Checks cover answer rules and one answer per user, counts after an answer is changed, the Excel
 * download read with Apache POI, a reminder through notifications and a GreenMail stub, list and
 * copy endpoints, bulk finishing with its audit row, question order and comments.
 */
package com.evladex.go.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;

/**
 * Surveys through the API: questions, answers kept for later and given (once, and not twice at
 * once), results and their Excel download, the reminder by notification and mail, lists, copies,
 * state changes and comments. Alice makes the surveys.
 */
public class SurveyApiTest {

	/**
	 * Sessions kept for the whole class; each holds its own cookies.
	 */
	private static Http alice;
	private static Http bob;
	private static Http fay;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		alice = Http.signIn("alice", "alice-pass-1", false);
		bob = Http.signIn("bob", "bob-pass-1", false);
		fay = Http.signIn("fay", "fay-pass-1", false);
	}

	/**
	 * Fails the test unless the answer is 200, then gives its "data".
	 */
	private static JsonNode data(Reply reply) throws IOException {
		return reply.data();
	}

	private static String api(String path) {
		return GoServer.userUrl("/api" + path);
	}

	/** A survey of Alice asked of the targets (none: everyone) with a single and a multiple choice question, started: its id and theirs. */
	private static long[] survey(String title, String targets) throws IOException {
		// targets is pasted into a JSON array, so "" gives [] and "{\"id\":3}" gives one target.
		long id = data(alice.post(api("/survey"), "{\"title\":\"" + title + "\",\"targets\":[" + targets + "]}")).get("id").asLong();
		// The first question: single choice, required, with cases at indexes 0 and 1.
		long single = data(alice.post(api("/survey/" + id + "/query"), "{\"type\":\"SINGLE\",\"question\":\"Where?\",\"required\":true,\"cases\":[\"Pizza\",\"Soup\"]}"))
				.get("id").asLong();
		// The second: multiple choice, not required, with cases at indexes 0 to 2.
		long multiple = data(alice.post(api("/survey/" + id + "/query"), "{\"type\":\"MULTIPLE\",\"question\":\"When?\",\"cases\":[\"Mon\",\"Tue\",\"Wed\"]}"))
				.get("id").asLong();
		// A new survey can't be answered until it is set to PROGRESS.
		assertEquals("PROGRESS", data(alice.send("PUT", api("/survey/" + id + "/progress"), null)).get("status").asText());
		return new long[] { id, single, multiple };
	}

	/** Answers choosing the case single of the first question and the cases multiple of the second. */
	private static String answers(long[] survey, String single, String multiple) {
		// single and multiple are comma-separated case indexes pasted into "selected": answers(s,
		// "0", "0,2") picks case 0 of the first question and cases 0 and 2 of the second; "" sends
		// an empty selection.
		return "{\"surveyQueryModels\":[{\"id\":" + survey[1] + ",\"selected\":[" + single + "]},{\"id\":" + survey[2] + ",\"selected\":[" + multiple + "]}]}";
	}

	@Test
	public void answeredOnceCountedDownloadedRemindedAndFinished() throws Exception {
		GreenMail mailServer = MailServerStub.start(0, 0);
		// Points the program's SMTP at the stub's free port; the finally block removes the row so
		// later tests don't mail a stopped server.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('smtp_port', '" + mailServer.getSmtp().getPort() + "')");
		try {
			long[] survey = survey("Team lunch", "{\"id\":3},{\"id\":202}");
			String response = api("/survey/" + survey[0] + "/response");
			// A temporary save records the choice but leaves the response in TEMP state.
			data(bob.send("PUT", response + "/tempsave", answers(survey, "1", "")));
			assertEquals("TEMP", data(bob.get(response)).get("responseStatus").asText());
			data(bob.post(response, answers(survey, "0", "0,2")));
			// Once the response is given, posting again is refused; changing it goes through PUT.
			assertEquals(400, bob.post(response, answers(survey, "1", "")).status);
			// The PUT replaces the second question's cases 0 and 2 with 2 alone and returns the
			// saved answers in question order.
			assertEquals(2, data(bob.send("PUT", response, answers(survey, "0", "2"))).get(1).get("selected").get(0).asInt());

			JsonNode result = data(alice.get(api("/survey/" + survey[0] + "/result")));
			// Counts are per case and follow the changed answer: the first question had case 0
			// once, giving [1,0]; the second now has only case 2, giving [0,0,1] rather than
			// [1,0,1].
			assertEquals("[1,0]", result.get(0).get("counts").toString());
			assertEquals("[0,0,1]", result.get(1).get("counts").toString());
			try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(alice.get(api("/survey/" + survey[0] + "/result/download")).bytes))) {
				// Row 1 is the first row after the header; the respondent's name is in cell 0 and
				// the first question's answer text in cell 2.
				Row row = workbook.getSheetAt(0).getRow(1);
				assertEquals("Bob Lee", row.getCell(0).getStringCellValue());
				assertEquals("Pizza", row.getCell(2).getStringCellValue());
			}

			// Fay has not answered: she is notified and mailed, Bob is not
			assertEquals(200, alice.get(api("/survey/" + survey[0] + "/sendmail")).status);
			assertTrue(data(fay.get(api("/home/noti"))).toString().contains("Team lunch"));
			assertFalse(data(bob.get(api("/home/noti"))).toString().contains("Team lunch"));
			// Waits up to 10 seconds for the one reminder mail.
			assertTrue(mailServer.waitForIncomingEmail(10_000, 1));
			assertEquals("fay@example.com", mailServer.getReceivedMessages()[0].getAllRecipients()[0].toString());

			data(alice.send("PUT", api("/survey/" + survey[0] + "/finished"), null));
			// A finished survey takes no more answers.
			assertEquals(400, fay.post(response, answers(survey, "0", "")).status);
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'smtp_port'");
			mailServer.stop();
		}
	}

	@Test
	public void answersOutsideTheRulesAndTwoAtOnceAreRefused() throws Exception {
		long[] survey = survey("Parking", "");
		String response = api("/survey/" + survey[0] + "/response");
		// Three rule breaks, each 400: the required single-choice question left empty, two cases
		// on it, and case 5 where only 0 and 1 exist.
		assertEquals(400, bob.post(response, answers(survey, "", "0")).status);
		assertEquals(400, bob.post(response, answers(survey, "0,1", "")).status);
		assertEquals(400, bob.post(response, answers(survey, "5", "")).status);
		// A survey with one target refuses its response to a user outside it.
		assertEquals(403, fay.get(api("/survey/" + survey("Bob only", "{\"id\":3}")[0] + "/response")).status);

		boolean refused = false;
		// Eight identical temporary saves go out together, for up to five rounds, until at least
		// one is refused; a refusal must carry the busy message, and any other answer must be 200.
		for (int round = 0; round < 5 && !refused; round++) {
			for (Reply reply : Http.atOnce(8, () -> bob.send("PUT", response + "/tempsave", answers(survey, "1", "")))) {
				assertTrue(reply.body, reply.status == 200 || reply.status == 400 && reply.body.contains("still being handled"));
				refused |= reply.status == 400;
			}
		}
		assertTrue("no answer sent twice at once was refused", refused);
		// However many saves succeeded, the survey has a single respondent row.
		assertEquals("1", PartnerSupport.query("SELECT COUNT(*) FROM go_survey_respondents WHERE surveyId = " + survey[0]));

		data(alice.send("PUT", api("/survey/" + survey[0] + "/stop"), null));
		// A stopped survey refuses answers too.
		assertEquals(400, bob.post(response, answers(survey, "0", "")).status);
	}

	@Test
	public void listsCopiesBulkStatesAndDeletion() throws Exception {
		long id = survey("Offsite", "")[0];
		assertTrue(data(bob.get(api("/survey/list/progress?keyword=offs"))).toString().contains("Offsite"));
		assertTrue(data(bob.get(api("/survey/list/todo"))).toString().contains("Offsite"));
		assertTrue(data(bob.get(api("/survey/list/latest"))).toString().contains("Offsite"));
		assertTrue(data(alice.get(api("/survey/list/my"))).toString().contains("Offsite"));
		// A copy is a new survey with the same questions, back in READY state.
		long copy = data(alice.post(api("/survey/" + id + "/copy"), null)).get("id").asLong();
		assertEquals(2, data(alice.get(api("/survey/" + copy + "/query/list"))).size());
		assertEquals("READY", data(alice.get(api("/survey/" + copy))).get("status").asText());
		// At least the original and the copy match the keyword.
		assertTrue(data(alice.get(api("/survey/list/copyable?keyword=offsite"))).size() >= 2);

		// the site admin finishes both (audited); only the creator or the admin deletes
		Http admin = Http.signIn("admin", "admin-pass-1", false);
		// The bulk change returns one entry per survey changed, here both.
		assertEquals(2, data(admin.post(api("/survey/status/finished"), "{\"ids\":[" + id + "," + copy + "]}")).size());
		assertTrue(data(bob.get(api("/survey/list/finished"))).toString().contains("Offsite"));
		// The status change is logged with a target text naming the survey.
		assertTrue(PartnerSupport.query("SELECT target FROM go_audit_logs WHERE action = 'UPDATE_SURVEY_STATUS'").contains("Offsite +1"));
		assertEquals(403, bob.send("DELETE", api("/survey/" + id), null).status);
		// The creator deletes both in one call, with the id list in the body.
		assertEquals(200, alice.send("DELETE", api("/survey"), "{\"ids\":[" + id + "," + copy + "]}").status);
		assertEquals(404, alice.get(api("/survey/" + id)).status);
	}

	@Test
	public void questionsReorderedAndTheSurveyCommented() throws Exception {
		long[] survey = survey("Books", "");
		String query = api("/survey/" + survey[0] + "/query");
		// Moving the second question to seq 0 puts it first in the list.
		assertEquals(0, data(alice.send("PUT", query + "/" + survey[2] + "/order", "{\"seq\":0}")).get("seq").asInt());
		assertEquals(survey[2], data(alice.get(query + "/list")).get(0).get("id").asLong());
		// A full id list sets the order back, and the answer lists questions in that order.
		assertEquals(survey[1], data(alice.send("PUT", query + "/order", "{\"ids\":[" + survey[1] + "," + survey[2] + "]}")).get(0).get("id").asLong());
		// An id list that leaves out a question is refused.
		assertEquals(400, alice.send("PUT", query + "/order", "{\"ids\":[" + survey[1] + "]}").status);
		// A choice question with no cases is refused.
		assertEquals(400, alice.post(query, "{\"type\":\"SINGLE\",\"question\":\"Which?\",\"cases\":[]}").status);
		assertEquals(403, bob.send("DELETE", query + "/" + survey[1], null).status);
		data(alice.send("DELETE", query + "/" + survey[1], null));
		assertEquals(1, data(alice.get(query + "/list")).size());

		String comments = api("/survey/" + survey[0] + "/comment");
		long commentId = data(bob.post(comments, "{\"content\":\"More sci-fi please\"}")).get("id").asLong();
		data(alice.post(comments + "/" + commentId + "/reply", "{\"content\":\"Noted\"}"));
		// The reply follows the comment at index 1, and other users can read both.
		assertEquals("Noted", data(fay.get(comments)).get(1).get("content").asText());
		// Only the writer of a comment may delete it, not even the survey's creator.
		assertEquals(403, alice.send("DELETE", comments + "/" + commentId, null).status);
		data(bob.send("DELETE", comments + "/" + commentId, null));
		// After the deletion one entry is left.
		assertEquals(1, data(fay.get(comments)).size());
	}
}
