/*
 * Checks that a site admin's POST takes today's user counts and that reading them back returns
 * only the admin's own company. A second company is inserted first so that the company filter has
 * something to exclude. It is deleted in a finally block so that other tests never see it.
 */
package com.evladex.go.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Today's user counts are taken for every company and read back by a site admin for the own
 * company only.
 */
public class StatisticTest {

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
	}

	@Test
	public void countsAreTakenAndReadByDay() throws Exception {
		GoServer.execute("INSERT INTO go_companies (id, name, uuid, domainName, siteUrl, locale) VALUES (1100, 'Other Co', 'stat-other', 'other.example', 'other', 'en')");
		try {
			Http admin = new Http();
			assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}").status);
			// An empty body is enough to start taking today's counts.
			assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/statistic"), "").status);

			Reply today = admin.get(GoServer.adminUrl("/ad/api/statistic"));
			assertEquals(today.body, 200, today.status);
			assertTrue(today.body, today.body.contains("\"companyId\":1,\"companyName\":\"Example Co\""));
			assertFalse(today.body, today.body.contains("Other Co"));
			// The counts are only checked against bounds: three to nine users and at least one
			// active.
			assertTrue(today.body, today.body.matches(".*\"userCount\":[3-9],\"activeUserCount\":[1-9].*"));

			Reply totals = admin.get(GoServer.adminUrl("/ad/api/statistic/users"));
			assertTrue(totals.body, totals.body.startsWith("[{\"targetDate\":\""));
			// The target date must be digits only: a dashed form gives 400, while a day with no
			// counts gives an empty data list.
			assertEquals(400, admin.get(GoServer.adminUrl("/ad/api/statistic?targetdate=2024-01-01")).status);
			assertTrue(admin.get(GoServer.adminUrl("/ad/api/statistic?targetdate=20000101")).body.contains("\"data\":[]"));
		} finally {
			GoServer.execute("DELETE FROM go_companies WHERE id = 1100");
		}
	}
}
