package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form of an applet: the main form (id null) or a sub-form.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleAppletFormModel {

	private Long id;

	private String name;
}
