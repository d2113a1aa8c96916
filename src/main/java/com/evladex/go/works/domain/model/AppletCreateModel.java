package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new applet: the template or applet (templateId) whose design it copies, none for a blank one,
 * and its name.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCreateModel {

	private Long templateId;

	private String name;

	private String description;

	private String icon;
}
