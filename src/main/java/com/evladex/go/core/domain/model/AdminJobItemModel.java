/*
 * Carries an admin job item's values for replies, filled field by field from the entity in one
 * constructor; the no-args constructor leaves every field unset for deserialization.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.AdminJobItem;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of an admin job run: its data, status and message.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminJobItemModel {

	private Long id;
	private Long jobId;
	private String data;
	private AdminJobItem.ItemStatus status;
	private String message;
	private Date createdAt;

	/**
	 * The item must not be null, since each getter is called on it here.
	 */
	public AdminJobItemModel(AdminJobItem item) {
		this.id = item.getId();
		this.jobId = item.getJobId();
		this.data = item.getData();
		this.status = item.getStatus();
		this.message = item.getMessage();
		this.createdAt = item.getCreatedAt();
	}
}
