package com.evladex.go.core.domain;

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
 * A user an admin deleted, as he was then (his account stays, marked deleted and renamed); its
 * creation is the deletion.
 */
@Entity
@Table(name = "go_deleted_users")
@Getter
@Setter
@NoArgsConstructor
public class DeletedUser {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String loginId;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	@Column(length = 1000)
	private String deptNames;

	/** The admin who deleted him. */
	private Long deletedById;

	private String deletedByName;

	private Date createdAt = new Date();
}
