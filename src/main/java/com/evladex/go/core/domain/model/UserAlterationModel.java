package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's profile as the changed-users feed sends it, with the departments and the revision
 * (the time of the last change).
 */
@Getter
@Setter
@NoArgsConstructor
public class UserAlterationModel {

	private Long id;

	private Long companyId;

	private String loginId;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	private String thumbnail;

	private String mobileNo;

	private String directTel;

	private String status;

	private List<Long> deptIds = new ArrayList<>();

	private Date revision;
}
