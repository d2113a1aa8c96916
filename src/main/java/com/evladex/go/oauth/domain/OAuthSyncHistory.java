package com.evladex.go.oauth.domain;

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
 * One sync of a company's data with the OAuth system: requested here or reported by the system.
 */
@Entity
@Table(name = "go_oauth_sync_histories")
@Getter
@Setter
@NoArgsConstructor
public class OAuthSyncHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/** The org version synced. */
	private String syncVersion;

	/** E.g. REQUESTED, FAILED, or what the OAuth system reports (SUCCESS, FAIL). */
	@Column(nullable = false)
	private String status;

	@Column(length = 2000)
	private String message;

	private Date createdAt = new Date();
}
