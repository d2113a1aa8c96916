package com.evladex.go.core.domain;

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
 * One thing an admin job run worked on: its data (what the job needs to do it again), and how it
 * went.
 */
@Entity
@Table(name = "go_admin_job_items")
@Getter
@Setter
@NoArgsConstructor
public class AdminJobItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long jobId;

	@Column(name = "item_data", length = 2000)
	private String data;

	@Enumerated(EnumType.STRING)
	private ItemStatus status = ItemStatus.READY;

	@Column(length = 2000)
	private String message;

	private Date createdAt = new Date();

	public AdminJobItem(Long jobId, String data) {
		this.jobId = jobId;
		this.data = data;
	}

	public enum ItemStatus {
		READY, SUCCESS, FAIL
	}
}
