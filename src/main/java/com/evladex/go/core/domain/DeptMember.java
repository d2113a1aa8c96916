package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's membership of a department, with the duty held there.
 */
@Entity
@Table(name = "go_dept_members", uniqueConstraints = @UniqueConstraint(columnNames = { "dept_id", "user_id" }))
@Getter
@Setter
@NoArgsConstructor
public class DeptMember extends BaseEntity {

	@Column(name = "dept_id", nullable = false)
	private Long deptId;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "dept_id", insertable = false, updatable = false)
	private Department department;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id", insertable = false, updatable = false)
	private User user;

	/** The duty (DomainCode of type DUTY) the user holds in this department, if any. */
	@Column(name = "duty_id")
	private Long dutyId;

	/** The user heads (manages) this department. */
	private boolean master;

	/** The user's representative department among the ones he belongs to. */
	private boolean representative;

	private int sortOrder;

	private Date createdAt = new Date();

	public DeptMember(Long deptId, Long userId) {
		this.deptId = deptId;
		this.userId = userId;
	}

	/** The department ids of the given memberships. */
	public static List<Long> mapToDepartmentIds(List<DeptMember> deptMembers) {
		List<Long> ids = new ArrayList<>();
		if (deptMembers != null) {
			for (DeptMember member : deptMembers) {
				ids.add(member.getDeptId());
			}
		}
		return ids;
	}
}
