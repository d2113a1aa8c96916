/*
 * Maps one row of go_mobile_device_allows; the unique constraint on user and device id allows one
 * request per pair, so inserting a second row for the same user and device fails.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mobile device's request, made before sign-in, to use the account of a user; it waits until an
 * admin allows or denies it.
 */
@Entity
@Table(name = "go_mobile_device_allows", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "deviceId" }))
@Getter
@Setter
@NoArgsConstructor
public class MobileDeviceAllow {

	// Stored by name (see status), so renaming a constant breaks existing rows; a newly built
	// request starts as WAIT.
	public enum Status {
		WAIT, ALLOW, DENY
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Lazy and required: loading a request does not load its user, and reading the user outside an
	// open persistence context can fail.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "user_id")
	private User user;

	@Column(nullable = false)
	private String deviceId;

	private String deviceModel;

	private String osType;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private Status status = Status.WAIT;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
