/*
 * Exercises the user-side organisation API over HTTP against the fixture data. It covers the org
 * chart and department members, tree nodes by type and scope, department searches, circles
 * resolved to users, the revision-date sync of departments, and the position, grade and code
 * lists. Each test signs a fixture user in with signIn, whose returned Http carries that user's
 * session, then reads through get, which fails the test unless the reply is 200. Bodies are
 * checked as raw JSON text, with assertOrder where the order of items matters. Calls expected to
 * fail go straight to Http so their 403, 404 or 400 status can be asserted.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The org chart, its circles, the client sync of departments, and the reference codes, through
 * the user-side API on the fixture's departments (Example Co > Engineering > Platform, Design).
 */
public class OrgApiTest {

	/**
	 * Runs once before any test of the class, so the server answers the first request.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * Signs in on the user side with the fixture's password convention of name plus "-pass-1" and
	 * company 1. Later calls on the returned Http are made as that user. A refused sign-in fails
	 * the test with the reply body as its message.
	 */
	private static Http signIn(String user) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"),
				"{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/**
	 * Callers can read the body at once because anything but 200 has already failed the test;
	 * tests that expect an error status call http.get directly instead.
	 */
	private static Reply get(Http http, String path) throws Exception {
		Reply reply = http.get(GoServer.userUrl(path));
		assertEquals(reply.body, 200, reply.status);
		return reply;
	}

	/**
	 * The search for each part starts one past where the previous part was found. Example: body
	 * "abcab" with parts "b","a" finds b at 1, then a from 2 at 3, and passes. Parts "a","a","a"
	 * find 0, then 3, then search from 4, get -1, and -1 > 3 fails. A missing first part also
	 * fails, since -1 is not above the starting -1.
	 */
	private static void assertOrder(String body, String... parts) {
		int at = -1;
		for (String part : parts) {
			int next = body.indexOf(part, at + 1);
			assertTrue(part + " after position " + at + " in " + body, next > at);
			at = next;
		}
	}

	@Test
	public void orgChartRootAndDepartmentMembersAreRead() throws Exception {
		Http alice = signIn("alice");
		Reply root = get(alice, "/api/organization/root");
		// Department 500 is the root of the fixture's chart, named Example Co.
		assertTrue(root.body, root.body.contains("\"id\":500") && root.body.contains("\"name\":\"Example Co\""));

		Reply members = get(alice, "/api/department/501/members");
		// Engineering (501) lists Alice with her duty before Bob, and the count of two follows
		// them.
		assertOrder(members.body, "\"name\":\"Alice Kim\"", "\"duty\":\"Team Lead\"", "\"name\":\"Bob Lee\"", "\"total\":2");

		Reply tree = get(alice, "/api/organization/list");
		// Without a deptid the tree starts at the root, whose node id carries the department_
		// prefix, opened so that its children Engineering and Design follow.
		assertOrder(tree.body, "\"id\":\"department_500\"", "\"state\":\"open\"", "\"name\":\"Engineering\"", "\"name\":\"Design\"");
		assertFalse("deleted departments are left out", tree.body.contains("Old Team"));
	}

	@Test
	public void treeNodesFollowTypeScopeAndAccess() throws Exception {
		Http bob = signIn("bob");
		// In Engineering's children the sub-department Platform comes before the member nodes,
		// which are user_ plus the user id: Alice (2), then Bob (3).
		Reply children = get(bob, "/api/organization/list?deptid=501");
		assertOrder(children.body, "\"name\":\"Platform\"", "\"id\":\"user_2\"", "\"id\":\"user_3\"");
		Reply deptsOnly = get(bob, "/api/organization/dept?deptid=501");
		// The dept endpoint returns department nodes only, so no user_ id may appear.
		assertTrue(deptsOnly.body, deptsOnly.body.contains("Platform") && !deptsOnly.body.contains("user_"));

		// "mydept" opens the tree down to Bob's representative department, Design, and lists him there
		Reply mine = get(bob, "/api/organization/list?type=mydept");
		assertOrder(mine.body, "\"name\":\"Design\"", "\"state\":\"open\"", "\"id\":\"user_3\"");

		// Without a scope the root's user list takes in the users of the departments below it.
		Reply users = get(bob, "/api/organization/user?deptid=500");
		assertTrue(users.body, users.body.contains("user_2") && users.body.contains("user_3"));
		assertFalse("the root itself has no members", get(bob, "/api/organization/user?deptid=500&scope=dept").body.contains("user_"));

		// Company 200 is not the signed-in company 1, so its tree is forbidden. Department 504
		// answers 404 for Bob, and an unknown deptid on the descendant search is a bad request.
		assertEquals(403, bob.get(GoServer.userUrl("/api/organization/list?companyIds[]=200")).status);
		assertEquals(404, bob.get(GoServer.userUrl("/api/department/504/members")).status);
		assertEquals(400, bob.get(GoServer.userUrl("/api/organization/user/descendant?deptid=999")).status);
	}

	@Test
	public void departmentReadsAndSearches() throws Exception {
		Http bob = signIn("bob");
		Reply joined = get(bob, "/api/department/list/joined");
		// Bob's representative department Design, marked as such, comes before Engineering.
		assertOrder(joined.body, "\"name\":\"Design\"", "\"representative\":true", "\"name\":\"Engineering\"");

		Reply profile = get(bob, "/api/department/profile/503");
		// Platform (503) reports its path from the root down, and it has no members.
		assertOrder(profile.body, "\"path\":[", "Example Co", "Engineering", "Platform", "\"memberCount\":0");

		// The keyword matches without regard to case, so BOB finds Bob Lee, and total counts the
		// matches.
		Reply descendants = get(bob, "/api/organization/user/descendant?deptid=500&keyword=BOB&offset=1");
		assertTrue(descendants.body, descendants.body.contains("\"name\":\"Bob Lee\"") && descendants.body.contains("\"total\":1"));
		// One user per page: page 1 holds Bob Lee, while total still counts both users under the
		// root.
		Reply page = get(bob, "/api/organization/user/descendant?deptid=500&offset=1&page=1");
		assertTrue(page.body, page.body.contains("Bob Lee") && page.body.contains("\"total\":2"));

		// Department search matches part of a name without regard to case, and eng finds
		// Engineering alone.
		Reply found = get(bob, "/api/organization/dept/search?keyword=eng");
		assertTrue(found.body, found.body.contains("\"name\":\"Engineering\"") && found.body.contains("\"total\":1"));
		Reply none = get(bob, "/api/organization/dept/search?keyword=nothing-like-it");
		// No match still answers 200, with a total of 0.
		assertTrue(none.body, none.body.contains("\"total\":0"));

		Reply adminList = get(bob, "/api/organization/admin/list");
		// After the company node comes an unspecified node named No department.
		assertOrder(adminList.body, "\"name\":\"Example Co\"", "\"nodeType\":\"unspecified\"", "\"name\":\"No department\"");
		Reply unspecified = get(bob, "/api/department/unspecified/members");
		// Users without a department include the site admin but not Bob, who belongs to
		// departments.
		assertTrue(unspecified.body, unspecified.body.contains("Site Admin") && !unspecified.body.contains("Bob Lee"));
		assertTrue("Engineering has Platform below it", get(bob, "/api/department/subdeptcheck").body.contains("\"data\":true"));
		assertTrue("the admin belongs to no department", get(signIn("admin"), "/api/department/subdeptcheck").body.contains("\"data\":false"));
	}

	@Test
	public void circlesResolveToTheirUsers() throws Exception {
		Http alice = signIn("alice");
		// A circle is a list of typed nodes. This one joins department 502 with grade 515, and the
		// member call resolves it to the users it covers, here Alice and Bob.
		String circle = "{\"nodes\":[{\"nodeType\":\"department\",\"nodeId\":502},{\"nodeType\":\"grade\",\"nodeId\":515}]}";
		Reply members = alice.post(GoServer.userUrl("/api/org/circle/member"), circle);
		assertEquals(members.body, 200, members.status);
		assertTrue(members.body, members.body.contains("user_2") && members.body.contains("user_3"));

		// The search takes the same circle as its body, so keyword alice finds Alice Kim alone,
		// with her department name.
		Reply search = alice.post(GoServer.userUrl("/api/org/circle/tree/search?keyword=alice"), circle);
		assertTrue(search.body, search.body.contains("\"name\":\"Alice Kim\"") && search.body.contains("\"deptName\":\"Engineering\"")
				&& search.body.contains("\"total\":1"));

		// The tree answer keeps the subdepartment node type given in the request.
		Reply tree = alice.post(GoServer.userUrl("/api/org/circle/tree"), "{\"nodes\":[{\"nodeType\":\"subdepartment\",\"nodeId\":501}]}");
		assertTrue(tree.body, tree.body.contains("\"nodeType\":\"subdepartment\"") && tree.body.contains("Engineering"));

		// A company node of another company is forbidden, and grade 510 is refused as a bad
		// request.
		assertEquals(403, alice.post(GoServer.userUrl("/api/org/circle/member"), "{\"nodes\":[{\"nodeType\":\"company\",\"nodeId\":200}]}").status);
		assertEquals(400, alice.post(GoServer.userUrl("/api/org/circle/member"), "{\"nodes\":[{\"nodeType\":\"grade\",\"nodeId\":510}]}").status);
	}

	@Test
	public void departmentsSyncByRevisionDate() throws Exception {
		Http alice = signIn("alice");
		// Without rdate, every live department is sent (four in the fixture, Old Team left out),
		// along with a date.
		Reply all = get(alice, "/api/departments/tiny");
		assertTrue(all.body, all.body.contains("\"total\":4") && !all.body.contains("Old Team") && all.body.contains("\"date\":"));

		// With an rdate, only departments revised after it come back. Here that is Old Team alone,
		// sent with deleted set to true.
		Reply changed = get(alice, "/api/departments/tiny?rdate=2024-02-01T00:00:00.000Z");
		assertTrue(changed.body, changed.body.contains("\"total\":1") && changed.body.contains("\"name\":\"Old Team\"")
				&& changed.body.contains("\"deleted\":true"));

		Reply children = get(alice, "/api/departments/children");
		// Each entry gives a department's direct child departments and member ids. Engineering
		// (501) has Platform (503) below it and the members Alice (2) and Bob (3).
		assertTrue(children.body, children.body.contains("{\"deptId\":501,\"companyId\":1,\"deleted\":false,\"childDeptIds\":[503],\"memberIds\":[2,3]"));

		// The early revision date yields [1], and a date after every change yields an empty list.
		assertTrue(get(alice, "/api/departments/relation/target?rdate=2024-02-01T00:00:00.000Z").body.contains("\"data\":[1]"));
		assertTrue(get(alice, "/api/departments/relation/target?rdate=2030-01-01T00:00:00.000Z").body.contains("\"data\":[]"));
		assertTrue(get(alice, "/api/departments/members/order").body.contains("\"memberOrder\":\"sortOrder\""));
	}

	@Test
	public void positionsAndGradesAreListed() throws Exception {
		Http alice = signIn("alice");
		// assertOrder checks both that each name is present and that the names come in their sort
		// order.
		assertOrder(get(alice, "/api/position/list").body, "Manager", "Engineer", "Designer");
		assertOrder(get(alice, "/api/grade/list").body, "\"type\":\"grade\"", "Senior", "Junior");
		assertTrue(get(alice, "/api/duty/list").body.contains("Team Lead"));
		assertTrue(get(alice, "/api/usergroup/list").body.contains("Developers"));
		Reply all = get(alice, "/api/positionall/list?companyId=1");
		// The combined list holds the four kinds in this order, each with its fixture entry.
		assertOrder(all.body, "\"positions\"", "Manager", "\"grades\"", "Senior", "\"duties\"", "Team Lead", "\"userGroups\"", "Developers");

		Reply accessible = get(alice, "/api/domaincode/accessible");
		// Seven reference codes are accessible and Analyst is not among them; an unknown company
		// id is a bad request.
		assertTrue(accessible.body, accessible.body.contains("\"total\":7") && !accessible.body.contains("Analyst"));
		assertEquals(400, alice.get(GoServer.userUrl("/api/position/list?companyId=999")).status);
	}
}
