package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department membership as a directory sync names it: the department's code, the account (by
 * e-mail id or employee number), its duty code, whether it heads the department ("master" or
 * "member"), and, for a move, the department it goes to and its place there (from 1; 0 last).
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncDeptMemberModel {

	private String deptCode;

	private String emailId;

	private String empNo;

	private String dutyCode;

	private String type;

	private String targetDeptCode;

	private int sortOrder;
}
