package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's profile: its fields, its place (the departments above it, root first), its
 * heads and the number of its members.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptProfileModel {

	private Long id;
	private Long companyId;
	private String name;
	private String code;
	private String email;
	private Long parentId;
	private List<SimpleDeptModel> path = new ArrayList<>();
	private List<SimpleUserModel> masters = new ArrayList<>();
	private long memberCount;
	private int childCount;
}
