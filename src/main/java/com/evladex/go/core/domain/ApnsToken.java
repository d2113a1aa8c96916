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
 * The APNs device token of an iOS device of a user. Pushes go to it while it is online, that is
 * from its registration until the app removes it (on sign-out).
 */
@Entity
@Table(name = "go_apns_tokens")
@Getter
@Setter
@NoArgsConstructor
public class ApnsToken {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(nullable = false, unique = true)
	private String token;

	@Column(nullable = false)
	private String deviceId;

	private boolean online = true;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
