package com.evladex.go.appr.domain.model;

import java.util.Date;

import com.evladex.go.appr.domain.ApprActivity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A step of an approval line. As a request only type, userId and deptId count.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprActivityModel {

	private Long id;

	private int seq;

	private ApprActivity.Type type;

	private ApprActivity.Status status;

	private Long userId;

	private String userName;

	private Long deptId;

	private String deptName;

	private Long actorId;

	private String comment;

	private Date actedAt;
}
