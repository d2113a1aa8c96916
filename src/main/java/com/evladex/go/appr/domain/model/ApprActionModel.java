package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approver's act: APPROVE (approve, agree or pre-read, as his step is), HOLD or RETURN, with
 * his opinion and his approval password.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprActionModel {

	private String action;

	private String comment;

	private String apprPasswd;
}
