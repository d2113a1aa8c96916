package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.AdminMenuAccess;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An admin console menu as the admin uses it: its key, whether it is a favorite, and his use of it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminMenuModel {

	private String adminMenuKey;
	private boolean favorite;
	private int accessCount;
	private Date lastAccessedAt;

	public AdminMenuModel(AdminMenuAccess access) {
		this.adminMenuKey = access.getAdminMenuKey();
		this.favorite = access.isFavorite();
		this.accessCount = access.getAccessCount();
		this.lastAccessedAt = access.getLastAccessedAt();
	}
}
