package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet whose documents link a document, and how many do.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReferModel {

	private Long appletId;

	private String name;

	private long docCount;
}
