package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as the partner (alliance) system reads him: his account, status and codes (by code).
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceUserModel {

	private Long id;

	private Long companyId;

	private String loginId;

	private String email;

	private String name;

	private String employeeNumber;

	/** online, sleep or stop. */
	private String status;

	private String positionCode;

	private String gradeCode;

	private String mobileNo;

	private String directTel;

	private Date updatedAt;
}
