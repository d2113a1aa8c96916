package com.evladex.go.works.domain.model;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A filter of an applet's list: a user's own (shared: others see it too) or a base one of the
 * applet.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleAppletFilterModel {

	private Long id;

	private Long appletId;

	private String name;

	private SimpleUserModel creator;

	private boolean shared;
}
