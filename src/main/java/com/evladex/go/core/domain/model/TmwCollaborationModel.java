package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The settings of the collaboration with a TMW server: whether its smart filter and security
 * center apply, and its directed approver.
 */
@Getter
@Setter
@NoArgsConstructor
public class TmwCollaborationModel {

	private String smartFilterApply;
	private String securityCenterApply;
	private String directedApprover;
}
