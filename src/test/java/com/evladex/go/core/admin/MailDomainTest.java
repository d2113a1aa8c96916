/*
 * Drives mail domain calls as the system admin of company 1310 and alias account calls as company
 * 1's site admin, and checks each change on a MailAdminStub that the server reaches through the
 * mail_admin_url setting. Domains are created, found by keyword and deleted by id, and the server
 * adds and removes them on the stub. Aliases are built over users or over other aliases, and the
 * stub's members field shows what each one forwards to.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Mail domains (the system admin's) and a company's alias accounts, kept on the mail server's
 * admin side (its stand-in here).
 */
public class MailDomainTest {

	/**
	 * Started before the tests and stopped after them; assertions read domains and accounts off
	 * it.
	 */
	private static MailAdminStub mailServer;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		mailServer = MailAdminStub.start(0);
		AdminSupport.setting("mail_admin_url", mailServer.url());
	}

	@AfterClass
	public static void stopMailServer() {
		mailServer.stop();
	}

	@Test
	public void createListAndDeleteAMailDomain() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// The domain name is stored in lower case, and each virtual domain is created on the stub
		// as well.
		Reply created = sys.post(GoServer.adminUrl("/ad/api/system/domain"), "{\"mailDomain\":\"Mail.Example.net\",\"virtualDomains\":[\"alias.example.net\"]}");
		assertEquals(created.body, 200, created.status);
		String id = AdminSupport.field(created.body, "id");
		assertTrue(mailServer.hasDomain("mail.example.net") && mailServer.hasDomain("alias.example.net"));
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/system/domains?keyword=mail")).body.contains("\"mailDomain\":\"mail.example.net\""));
		// The duplicate check covers virtual domains, so a new domain equal to one of them is
		// refused.
		assertEquals("true", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/system/domain/duplicated?domain=alias.example.net")).body, "duplicated"));
		assertEquals(400, sys.post(GoServer.adminUrl("/ad/api/system/domain"), "{\"mailDomain\":\"alias.example.net\"}").status);
		assertEquals(403, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/system/domains")).status);

		assertEquals(200, sys.send("DELETE", GoServer.adminUrl("/ad/api/system/domains"), "{\"ids\":[" + id + "]}").status);
		assertFalse(mailServer.hasDomain("mail.example.net"));
		// a domain a company uses stays
		GoServer.execute("MERGE INTO go_mail_domains (id, mailDomain, createdAt) KEY (id) VALUES (1701, 'example.com', CURRENT_TIMESTAMP)");
		try {
			assertEquals(400, sys.send("DELETE", GoServer.adminUrl("/ad/api/system/domains"), "{\"ids\":[1701]}").status);
		} finally {
			GoServer.execute("DELETE FROM go_mail_domains WHERE id = 1701");
		}
	}

	@Test
	public void createNestAndListAliasAccounts() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		// Members are the users' addresses joined by commas: users 2 and 3 give their two
		// addresses, in that order.
		Reply team = admin.post(GoServer.adminUrl("/ad/api/mail/alias"), "{\"emailId\":\"team\",\"name\":\"Team\",\"userIds\":[2,3]}");
		assertEquals(team.body, 200, team.status);
		String teamId = AdminSupport.field(team.body, "id");
		assertEquals("alias", mailServer.getAccount("team@example.com").get("type"));
		assertEquals("alice@example.com,bob@example.com", mailServer.getAccount("team@example.com").get("members"));
		// an address a user has is taken
		assertEquals(400, admin.get(GoServer.adminUrl("/ad/api/mail/alias/" + teamId + "/check?emailId=alice")).status);

		// An alias over another alias lists the child alias's address as its member.
		String allId = AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/mail/alias"),
				"{\"emailId\":\"all\",\"name\":\"All\",\"childAliasIds\":[" + teamId + "]}").body, "id");
		assertEquals("team@example.com", mailServer.getAccount("all@example.com").get("members"));
		Reply list = admin.get(GoServer.adminUrl("/ad/api/mail/alias/list?keyword=example.com"));
		assertTrue(list.body, list.body.contains("\"email\":\"team@example.com\"") && list.body.contains("\"email\":\"all@example.com\""));
		// The top alias has parentId null in the tree, and the child's parent call returns that
		// top alias.
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/mail/alias/tree/list")).body.contains("\"id\":" + allId + ",\"parentId\":null,\"email\":\"all@example.com\""));
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/mail/alias/" + teamId + "/parent")).body.contains("\"email\":\"all@example.com\""));
		// an alias may not go under one below it
		assertEquals(400, admin.send("PUT", GoServer.adminUrl("/ad/api/mail/alias/" + allId + "/move?targetParentMailUserSeq=" + teamId), null).status);

		// Deleting the child removes its account and leaves the parent's members empty.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/mail/alias"), "{\"ids\":[" + teamId + "]}").status);
		assertNull(mailServer.getAccount("team@example.com"));
		assertEquals("", mailServer.getAccount("all@example.com").get("members"));
		// The alias belongs to company 1, so the system admin of 1310 gets 404 for it.
		assertEquals(404, AdminSupport.systemAdmin().get(GoServer.adminUrl("/ad/api/mail/alias/" + allId)).status);
		// Removes the remaining alias; the answer is not checked.
		admin.send("DELETE", GoServer.adminUrl("/ad/api/mail/alias/" + allId), null);
	}
}
