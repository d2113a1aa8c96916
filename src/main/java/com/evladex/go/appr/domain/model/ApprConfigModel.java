package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's approval settings; as an answer to a user, bulkComplete and bulkReceive tell
 * whether he may act so.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprConfigModel {

	private Long companyId;

	private int maxActivityCount;

	private boolean bulkComplete;

	private boolean bulkReceive;
}
