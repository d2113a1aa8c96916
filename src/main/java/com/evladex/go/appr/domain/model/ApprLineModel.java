/*
 * Lombok bean of a saved line: id, title, parallel flag, creation time and its activity groups.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval line a user saved.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprLineModel {

	private Long id;

	private String title;

	private boolean useParallelAgreement;

	/**
	 * Begins empty rather than null, so callers can add groups without a check.
	 */
	private List<ApprActivityGroupModel> activityGroups = new ArrayList<>();

	private Date createdAt;
}
