package com.evladex.go.appr.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's deputy for his approvals while he is away.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserApprDeputyModel {

	private Long id;

	private Long userId;

	private Long deputyUserId;

	private String deputyUserName;

	private String title;

	private String absenceContent;

	private Date startAt;

	private Date endAt;

	private Boolean useFlag;

	private Date createdAt;
}
