package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company (site) as the admin creates and edits it: its names, addresses and quotas.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBaseModel {

	private Long id;

	private String name;

	private String uuid;

	/** Mail domain, e.g. example.com. */
	private String domainName;

	/** Host name the site answers to. */
	private String siteUrl;

	private String locale;

	/** Mail quota of the site in MB (0: none set). */
	private Long mailQuota;

	/** Storage quota of the site in MB (0: none set). */
	private Long storageQuota;

	/** Active users. */
	private long userCount;

	private Date createdAt;

	/** Site settings partner systems switch. */
	private Config config = new Config();

	/**
	 * Site settings of the company; null where a setting is not given (or not set).
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Config {

		/** Notifications from add-on channels (SITE setting "channel_service"). */
		private Boolean channelService;
	}
}
