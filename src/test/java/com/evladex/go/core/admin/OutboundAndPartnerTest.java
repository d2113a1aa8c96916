/*
 * Covers admin endpoints for outbound definitions, the sign-in redirect to a partner system, the
 * time zone list and the thumbnail servlet. The outbound test creates, validates and deletes one
 * definition as the system admin. The partner test points the "alliance_system_host" setting at a
 * stub on a free port and always stops the stub in finally. The thumbnail test writes a real PNG
 * under the attach directory and fetches resized forms from both the admin and the user urls.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.AllianceSystemStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Outbound definitions, the sign-in hop to the partner system, the time zones the admin pages
 * list, and image thumbnails.
 */
public class OutboundAndPartnerTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void createAndListAnOutboundDefinition() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// The event list of the "user" spec includes "created", one of the events the definition
		// below subscribes to.
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/outbound/specs/user/events")).body.contains("\"created\""));
		Reply created = sys.post(GoServer.adminUrl("/ad/api/outbound/outbounds"),
				"{\"name\":\"hr-feed\",\"specName\":\"user\",\"eventNames\":[\"created\",\"deleted\"],\"gatewayName\":\"http\",\"target\":\"http://localhost:18099/hook\"}");
		assertEquals(created.body, 200, created.status);
		String id = AdminSupport.field(created.body, "id");
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/outbound/outbounds")).body.contains("\"name\":\"hr-feed\""));
		// an event the spec does not have, or a mail gateway without an address, is refused
		assertEquals(400, sys.post(GoServer.adminUrl("/ad/api/outbound/outbounds"),
				"{\"name\":\"x\",\"specName\":\"user\",\"eventNames\":[\"moved\"],\"gatewayName\":\"http\",\"target\":\"http://h/x\"}").status);
		// Updating the definition to the mail gateway with a target that is not a mail address is
		// refused with 400.
		assertEquals(400, sys.send("PUT", GoServer.adminUrl("/ad/api/outbound/outbounds/" + id),
				"{\"name\":\"hr-feed\",\"specName\":\"user\",\"eventNames\":[\"created\"],\"gatewayName\":\"mail\",\"target\":\"not-a-mail\"}").status);
		assertEquals(200, sys.send("DELETE", GoServer.adminUrl("/ad/api/outbound/outbounds/" + id), null).status);
		assertEquals(404, sys.get(GoServer.adminUrl("/ad/api/outbound/outbounds/" + id)).status);
	}

	@Test
	public void hopToThePartnerSystemAndListTimeZones() throws Exception {
		// Port 0 lets the stub take any free port; its host is then stored as a setting.
		AllianceSystemStub partner = AllianceSystemStub.start(0);
		try {
			AdminSupport.setting("alliance_system_host", partner.host());
			Http admin = AdminSupport.siteAdmin();
			Reply hop = admin.get(GoServer.adminUrl("/ad/api/sso/login/doas"));
			assertEquals(302, hop.status);
			// The greedy ".*" strips everything up to the last "token=" in the Location header,
			// leaving the token value.
			String token = hop.location.replaceAll(".*token=", "");
			// The stub resolves the token back to the login id of the signed-in site admin.
			assertEquals("admin@example.com", partner.getLoginId(token));
		} finally {
			partner.stop();
		}
		// The time zones are read after the stub has stopped, so this check does not depend on the
		// partner.
		assertTrue(AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/timezones")).body.contains("\"Asia/Seoul\""));
	}

	@Test
	public void thumbnailOfAnUploadedImage() throws Exception {
		java.io.File picture = new java.io.File(System.getProperty("go.attach.dir"), "temp/adm2/picture.png");
		picture.getParentFile().mkdirs();
		// A 400 by 200 RGB image gives the thumbnail code a real PNG to resize.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		// The thumbnail path keeps "temp" and "adm2/picture.png" of the stored file, with the
		// segments "h1" and a size name between them.
		assertEquals(200, new Http().get(GoServer.adminUrl("/thumb/temp/h1/small/adm2/picture.png")).status);
		assertEquals(200, new Http().get(GoServer.userUrl("/thumb/temp/h1/original/adm2/picture.png")).status);
	}
}
