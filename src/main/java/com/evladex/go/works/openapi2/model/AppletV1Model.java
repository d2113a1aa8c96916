package com.evladex.go.works.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet as the lists give it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletV1Model {

	private Long id;

	private String name;

	private String icon;

	private boolean favorite;
}
