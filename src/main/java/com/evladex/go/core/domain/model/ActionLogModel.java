package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One entry of an item's history: who did what, and when.
 */
@Getter
@Setter
@NoArgsConstructor
public class ActionLogModel {

	private Long id;

	private SimpleUserModel actor;

	/** The action's code, e.g. "create" or "update". */
	private String action;

	/** The action told in words. */
	private String message;

	private Date createdAt;
}
