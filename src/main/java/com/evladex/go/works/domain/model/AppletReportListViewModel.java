package com.evladex.go.works.domain.model;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report of an applet as its list shows it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReportListViewModel {

	private Long id;

	private Long appletId;

	private String name;

	private SimpleUserModel creator;

	private boolean favorite;
}
