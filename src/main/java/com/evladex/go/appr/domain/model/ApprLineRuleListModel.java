package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval line rule in short: the forms it applies to.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprLineRuleListModel {

	private Long id;

	private String name;

	private int sortOrder;

	private List<Long> formIds = new ArrayList<>();
}
