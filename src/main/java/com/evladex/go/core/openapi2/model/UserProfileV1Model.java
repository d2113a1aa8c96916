/*
 * Mutable Lombok bean carrying one user's profile fields, all plain strings except the two numeric
 * ids; it holds no logic of its own.
 */
package com.evladex.go.core.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's profile with the names of his departments.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserProfileV1Model {

	private Long id;

	private Long companyId;

	private String loginId;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	private String thumbnail;

	private String status;

	private String locale;

	private String mobileNo;

	private String directTel;

	private String birthday;

	private String job;

	private String location;

	private String selfInfo;

	/**
	 * Starts as an empty list, so a new instance gives an empty list rather than null until a
	 * setter replaces it.
	 */
	private List<String> deptNames = new ArrayList<>();
}
