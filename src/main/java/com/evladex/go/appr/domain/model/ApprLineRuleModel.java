/*
 * Adds activity groups to the id, name, sort order and form ids inherited from
 * ApprLineRuleListModel.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval line rule with its line.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprLineRuleModel extends ApprLineRuleListModel {

	/**
	 * Starts as an empty list rather than null.
	 */
	private List<ApprActivityGroupModel> activityGroups = new ArrayList<>();
}
