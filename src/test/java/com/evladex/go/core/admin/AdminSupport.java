package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Signing in on the admin side, and reading values out of JSON answers.
 */
final class AdminSupport {

	private AdminSupport() {
	}

	/** The fixture's site admin of company 1. */
	static Http siteAdmin() throws IOException {
		return signIn("admin", "admin-pass-1", 1);
	}

	/** The fixture's system admin (of Lab Co, 1310). */
	static Http systemAdmin() throws IOException {
		return signIn("sysadmin", "admin-pass-1", 1310);
	}

	static Http signIn(String user, String password, long companyId) throws IOException {
		Http http = new Http();
		Reply login = http.post(GoServer.adminUrl("/ad/api/login"),
				"{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":" + companyId + "}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/** The first value of the JSON field (a string, number or boolean), or null. */
	static String field(String json, String name) {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"" + name + "\":\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\]]+)").matcher(json);
		if (!matcher.find()) {
			return null;
		}
		return matcher.group(2) != null ? matcher.group(2) : matcher.group(1).trim();
	}

	/** The port of a side's URL. */
	static int port(String url) {
		return Integer.parseInt(url.replaceAll("^http://[^:]+:(\\d+)/.*$", "$1"));
	}

	static void setting(String name, String value) throws Exception {
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('" + name + "', '" + value + "')");
	}
}
