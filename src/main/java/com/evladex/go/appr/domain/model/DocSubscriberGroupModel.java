package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A receiver group: its title and its items, the departments (or outside addresses) a document
 * goes to.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocSubscriberGroupModel {
	private Long id;
	private Long companyId;
	private String title;
	private int seq;
	private List<Item> items = new ArrayList<>();
	private Date createdAt;

	@Getter
	@Setter
	@NoArgsConstructor
	public static class Item {
		private Long companyId;
		private int seq;
		private String scope;
		private Long deptId;
		private String deptName;
		private String externalEmail;
	}
}
