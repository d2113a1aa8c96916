package com.evladex.go.mail.domain.model;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site's settings as its pages use them: its mail domain, which profile items show, and the org sync wait.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainConfigModel {

	private Long companyId;
	private String companyName;
	private String domainName;
	private String siteUrl;
	/** Profile item name to whether it shows. */
	private Map<String, Boolean> profileVisibleInfos;
	/** Minutes to wait between org syncs; -1 when the org chart cannot be synced. */
	private int orgSyncWaitMin;
}
