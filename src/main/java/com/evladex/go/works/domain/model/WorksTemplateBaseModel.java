package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A template: DEFAULT or CUSTOM, and whether a custom one shows to others (PUBLIC or PRIVATE).
 */
@Getter
@Setter
@NoArgsConstructor
public class WorksTemplateBaseModel extends AppletBaseModel {

	private String templateType;

	private String publicConfig;
}
