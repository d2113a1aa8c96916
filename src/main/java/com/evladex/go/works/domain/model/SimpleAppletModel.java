package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet as the lists show it.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleAppletModel {

	private Long id;

	private String name;

	private String icon;

	private boolean favorite;
}
