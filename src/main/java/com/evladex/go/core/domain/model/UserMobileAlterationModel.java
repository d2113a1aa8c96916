package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as clients sync him by revision date; a deleted or stopped user comes with his status so that clients drop him.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserMobileAlterationModel {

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
