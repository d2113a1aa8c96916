package com.evladex.go.appr.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form a user may draft from.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormV1Model {

	private Long formId;

	private String formName;

	private String formCode;

	private Long folderId;
}
