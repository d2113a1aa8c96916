package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A deputy who acts on a user's approvals while he is away (from startAt to endAt, when used).
 */
@Entity
@Table(name = "go_appr_deputies")
@Getter
@Setter
@NoArgsConstructor
public class UserApprDeputy {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private Long deputyUserId;

	private String title;

	@Column(length = 4000)
	private String absenceContent;

	private Date startAt;

	private Date endAt;

	private Boolean useFlag = Boolean.TRUE;

	private Date createdAt = new Date();
}
