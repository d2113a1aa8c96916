package com.evladex.go.community.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community of a company's users, with its own boards: it waits for the site admin where the
 * company's settings ask for approval, then is open (ONLINE) or stopped; deleted ones keep the
 * reason given.
 */
@Entity
@Table(name = "go_communities")
@Getter
@Setter
@NoArgsConstructor
public class Community {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	@Column(length = 4000)
	private String description;

	@Enumerated(EnumType.STRING)
	private CommunityStatus status;

	private Long creatorId;

	/** Why it was deleted. */
	@Column(length = 4000)
	private String deleteReason;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum CommunityStatus {
		WAIT, ONLINE, STOP, DELETED
	}
}
