package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which of an applet's base filters its lists start with.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletBaseFilterConfigModel {

	private Long appletId;

	private Long defaultFilterId;
}
