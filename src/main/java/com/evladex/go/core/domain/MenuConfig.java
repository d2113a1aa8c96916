package com.evladex.go.core.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A menu of a company's site: an app or a link, in the order of seq. One menu may be the page a
 * user lands on after login.
 */
@Entity
@Table(name = "go_menu_configs")
@Getter
@Setter
@NoArgsConstructor
public class MenuConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	/** The app the menu opens (see AppName), or null for a link. */
	private String appName;

	/** A path inside the site (e.g. "app/mail") or an absolute http(s) URL. */
	private String url;

	private int seq;

	private boolean initMenu;

	private boolean mobileUse;

	private boolean used = true;

	/** The menu this one is a submenu of; null for a top menu. */
	private Long parentId;

	/** A menu of an app the system provides (not a link an admin made); it cannot be deleted. */
	private boolean systemMenu;
}
