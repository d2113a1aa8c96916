package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form that an outside system fills (integration).
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormIntegrationModel {

	private Long formId;

	private String formName;

	private String formCode;

	private String integrationName;
}
