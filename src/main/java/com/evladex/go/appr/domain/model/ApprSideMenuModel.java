package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the approval menu counts for a user, and his departments.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprSideMenuModel {

	private long todoCount;

	private long upcomingCount;

	private long receptionCount;

	private long tempSaveCount;

	private List<DeptDocFolderMenuModel> depts = new ArrayList<>();
}
