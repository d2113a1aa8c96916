package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A status of an applet's process; done marks a finished one.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletStatusModel {

	private Long id;

	private String name;

	private String color;

	private boolean done;
}
