package com.evladex.go.works.openapi2.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's base settings as the Open API changes them: those left out (null) stay; managerIds
 * are its operators (its maker always is one).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletUpdateV1Model {

	private String name;

	private String description;

	private String icon;

	private List<Long> managerIds;
}
