package com.evladex.go.board.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.evladex.go.core.domain.Identifiable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board of a department (deptId), of a community (communityId) or of the whole company (neither).
 * Its place in its tree is a BoardTreeNode; who manages or may read it beyond the defaults are its
 * BoardOwners.
 */
@Entity
@Table(name = "go_boards")
@Getter
@Setter
@NoArgsConstructor
public class Board implements Identifiable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long deptId;

	private Long communityId;

	private String name;

	@Column(length = 4000)
	private String description;

	@Enumerated(EnumType.STRING)
	private Type type = Type.CLASSIC;

	@Enumerated(EnumType.STRING)
	private Status status = Status.ACTIVE;

	/** A company board whose notices the home page shows. */
	private boolean homeExposure;

	/** Client addresses a company board is open to, comma separated (a trailing * matches a prefix); none: all. */
	@Column(length = 2000)
	private String allowIps;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/** The tree the board is in: "dept:5", "community:7" or "company:1". */
	public String scope() {
		return scope(companyId, deptId, communityId);
	}

	public static String scope(Long companyId, Long deptId, Long communityId) {
		return deptId != null ? "dept:" + deptId : communityId != null ? "community:" + communityId : "company:" + companyId;
	}

	public boolean isCompanyBoard() {
		return deptId == null && communityId == null;
	}

	/** How posts are shown: a list with threads and headers, or a stream. */
	public enum Type {
		CLASSIC, STREAM
	}

	public enum Status {
		ACTIVE, CLOSED, DELETED
	}
}
