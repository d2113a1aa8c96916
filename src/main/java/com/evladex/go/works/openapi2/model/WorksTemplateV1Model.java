package com.evladex.go.works.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A template a new applet may copy: asDefault for the site's default ones, else imported by a user.
 */
@Getter
@Setter
@NoArgsConstructor
public class WorksTemplateV1Model {

	private Long id;

	private String name;

	private String description;

	private String icon;

	private boolean asDefault;
}
