/*
 * Collects the options of a document list CSV export in one object built by chaining. The list
 * type and the user are fixed by the constructor. Each other option is filled by a setter that
 * returns this, so calls chain in any order. With fluent accessors the getters share the field
 * names, such as type() or companyId(). Options never set stay null, or 0 for period.
 */
package com.evladex.go.appr.domain.model;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.evladex.go.appr.DocListCsvType;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * What a CSV export of a document list asks: the list, whose list it is, its search and its order.
 */
@Getter
@Accessors(fluent = true)
public class DocListCsvCommandModel {

	/**
	 * Final and set only by the constructor, together with userId; no setter can change either.
	 */
	private final DocListCsvType type;

	private final Long userId;

	private Long companyId;

	private Long deptId;

	private Long folderId;

	private String searchType;

	private String searchKeyword;

	private String duration;

	/**
	 * Both fromDate and the detail-condition methods, through their startAt, write this field, so
	 * whichever runs last wins; toDate behaves the same way.
	 */
	private Date fromDate;

	private Date toDate;

	private List<String> properties;

	private String direction;

	private List<String> statusNames;

	private List<String> typeNames;

	private String drafterName;

	private String drafterDeptName;

	private String activityUserName;

	private String title;

	private String docId;

	private String docNum;

	private String apprStatus;

	private List<Long> formIds;

	private List<String> integrations;

	private int period;

	public DocListCsvCommandModel(DocListCsvType type, Long userId) {
		this.type = type;
		this.userId = userId;
	}

	public DocListCsvCommandModel companyId(Long companyId) {
		this.companyId = companyId;
		return this;
	}

	public DocListCsvCommandModel deptId(Long deptId) {
		this.deptId = deptId;
		return this;
	}

	public DocListCsvCommandModel folderId(Long folderId) {
		this.folderId = folderId;
		return this;
	}

	public DocListCsvCommandModel searchType(String searchType) {
		this.searchType = searchType;
		return this;
	}

	public DocListCsvCommandModel searchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
		return this;
	}

	public DocListCsvCommandModel duration(String duration) {
		this.duration = duration;
		return this;
	}

	public DocListCsvCommandModel fromDate(Date fromDate) {
		this.fromDate = fromDate;
		return this;
	}

	public DocListCsvCommandModel toDate(Date toDate) {
		this.toDate = toDate;
		return this;
	}

	/**
	 * Replaces both the property list and the direction at once; the list is stored as given.
	 */
	public DocListCsvCommandModel sort(List<String> properties, String direction) {
		this.properties = properties;
		this.direction = direction;
		return this;
	}

	/**
	 * Sets the nine shared fields through officialDetailCondition first, then the four it alone
	 * takes: typeNames, docId, apprStatus and integrations.
	 */
	public DocListCsvCommandModel detailCondition(Date startAt, Date endAt, List<String> statusNames, List<String> typeNames, String drafterName,
			String drafterDeptName, String activityUserName, String title, String docId, String docNum, String apprStatus, List<Long> formIds,
			List<String> integrations) {
		officialDetailCondition(startAt, endAt, statusNames, drafterName, drafterDeptName, activityUserName, title, docNum, formIds);
		this.typeNames = typeNames;
		this.docId = docId;
		this.apprStatus = apprStatus;
		this.integrations = integrations;
		return this;
	}

	/**
	 * Leaves typeNames, docId, apprStatus and integrations untouched, so calling it alone keeps
	 * any values set earlier.
	 */
	public DocListCsvCommandModel officialDetailCondition(Date startAt, Date endAt, List<String> statusNames, String drafterName,
			String drafterDeptName, String activityUserName, String title, String docNum, List<Long> formIds) {
		this.fromDate = startAt;
		this.toDate = endAt;
		this.statusNames = statusNames;
		this.drafterName = drafterName;
		this.drafterDeptName = drafterDeptName;
		this.activityUserName = activityUserName;
		this.title = title;
		this.docNum = docNum;
		this.formIds = formIds;
		return this;
	}

	public DocListCsvCommandModel period(int period) {
		this.period = period;
		return this;
	}

	/**
	 * Wraps the single property in an immutable one-element list, e.g. sort("draftedAt", "DESC")
	 * stores [draftedAt] and DESC.
	 */
	public DocListCsvCommandModel sort(String property, String direction) {
		return sort(Collections.singletonList(property), direction);
	}
}
