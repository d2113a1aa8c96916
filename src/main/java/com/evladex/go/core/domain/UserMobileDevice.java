package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mobile device a user signed in with and registered; the user names it and may remove it, an
 * admin of the company too.
 */
@Entity
@Table(name = "go_user_mobile_devices", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "deviceId" }))
@Getter
@Setter
@NoArgsConstructor
public class UserMobileDevice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(nullable = false)
	private String deviceId;

	private String name;

	private String deviceModel;

	private String osType;

	private String appVersion;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
