package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site's admin authority group: the admin console menus its members may not open, and its
 * members. The default group opens every menu.
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainAdminAuthGroupModel {

	private Long id;

	private Long companyId;

	private String name;

	private String description;

	private boolean defaultGroup;

	/** Keys of the admin console menus the members may not open. */
	private List<String> inaccessibleMenus = new ArrayList<>();

	private List<Member> users = new ArrayList<>();

	/**
	 * A member of the group: the id of his membership and who he is.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Member {

		/** The membership's id, as DELETE /domainadmin/auth/users takes it. */
		private Long id;

		private Long userId;

		private String name;

		private String email;

		private String position;
	}
}
