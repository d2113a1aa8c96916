package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as a colleague sees him: the profile with his departments and codes.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserDetailModel extends UserPostModel {

	/** Departments the user belongs to, the representative one first. */
	private List<SimpleDeptModel> departments = new ArrayList<>();

	private String grade;

	/** Duties held in the departments. */
	private List<String> duties = new ArrayList<>();
}
