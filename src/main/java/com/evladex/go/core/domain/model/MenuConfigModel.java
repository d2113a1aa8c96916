/*
 * Holds one menu entry of a company's site for the admin side, filled through setters or copied
 * field by field from a MenuConfig entity.
 */
package com.evladex.go.core.domain.model;

import com.evladex.go.core.domain.MenuConfig;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A menu of a company's site as the admin edits it.
 */
@Getter
@Setter
@NoArgsConstructor
public class MenuConfigModel {

	private Long id;
	private Long companyId;
	private String name;
	private String appName;
	private String url;
	private int seq;
	private boolean initMenu;
	private boolean mobileUse;
	/**
	 * Starts true so a menu built empty is on until set otherwise; the copying constructor
	 * overwrites it with the entity's flag.
	 */
	private boolean used = true;
	private Long parentId;
	private boolean systemMenu;

	public MenuConfigModel(MenuConfig menu) {
		this.id = menu.getId();
		this.companyId = menu.getCompanyId();
		this.name = menu.getName();
		this.appName = menu.getAppName();
		this.url = menu.getUrl();
		this.seq = menu.getSeq();
		this.initMenu = menu.isInitMenu();
		this.mobileUse = menu.isMobileUse();
		this.used = menu.isUsed();
		this.parentId = menu.getParentId();
		this.systemMenu = menu.isSystemMenu();
	}
}
