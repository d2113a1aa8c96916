package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A link of the messenger's link bar.
 */
@Getter
@Setter
@NoArgsConstructor
public class LinkMenuModel {

	private Long id;
	private String name;
	private String url;
	private int seq;
	private boolean useQuickLink;
}
