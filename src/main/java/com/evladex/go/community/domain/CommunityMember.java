package com.evladex.go.community.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in a community (once only: the database refuses a second row): a member (ONLINE) or one
 * who asked to join (WAIT); masters manage the community. sortOrder is his order of his communities.
 */
@Entity
@Table(name = "go_community_members", uniqueConstraints = @UniqueConstraint(columnNames = { "communityId", "userId" }))
@Getter
@Setter
@NoArgsConstructor
public class CommunityMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long communityId;

	private Long userId;

	@Enumerated(EnumType.STRING)
	private Type memberType;

	@Enumerated(EnumType.STRING)
	private CommunityMemberStatus status;

	private int sortOrder;

	private Date createdAt = new Date();

	public CommunityMember(Long communityId, Long userId, Type memberType, CommunityMemberStatus status) {
		this.communityId = communityId;
		this.userId = userId;
		this.memberType = memberType;
		this.status = status;
	}

	public boolean isOnlineMaster() {
		return status == CommunityMemberStatus.ONLINE && memberType == Type.MASTER;
	}

	public enum Type {
		MASTER, USER
	}

	public enum CommunityMemberStatus {
		ONLINE, WAIT
	}
}
