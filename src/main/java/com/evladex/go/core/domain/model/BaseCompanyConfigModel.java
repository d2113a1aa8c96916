package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's quotas.
 */
@Getter
@Setter
@NoArgsConstructor
public class BaseCompanyConfigModel {

	private Long companyId;
	/** Mailbox quota of a user, in MB; 0 for none. */
	private long mailQuota;
	/** Storage quota of the company, in MB; 0 for none. */
	private long storageQuota;
}
