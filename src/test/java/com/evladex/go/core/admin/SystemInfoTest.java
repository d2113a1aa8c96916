/*
 * Checks that the systeminfo and installinfo endpoints reflect the "installed_locale" setting, and
 * that the site's mobile service reads ON, all as a site admin.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;

/**
 * What the admin pages read of the install: its locale and the site's mobile service state.
 */
public class SystemInfoTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void readTheInstallLocaleAndTheMobileServiceState() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		AdminSupport.setting("installed_locale", "ko_KR");
		try {
			assertEquals("ko_KR", AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/systeminfo")).body, "installLocale"));
			// Installinfo reports only the language part of the locale, so "ko_KR" yields "ko".
			assertEquals("ko", AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/installinfo")).body, "language"));
		} finally {
			// The setting is removed rather than set back, which leaves the install with no locale
			// row.
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'installed_locale'");
		}
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/mobile/service")).body.contains("\"state\":\"ON\""));
	}
}
