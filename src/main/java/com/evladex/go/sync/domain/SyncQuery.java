package com.evladex.go.sync.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A query a company's legacy sync runs on an outside database (the connection JdbcTemplateFactory
 * opens under jdbcKey): one per type, its rows taken as codes, departments, accounts or members,
 * and how its last run went.
 */
@Entity
@Table(name = "go_sync_queries")
@Getter
@Setter
@NoArgsConstructor
public class SyncQuery {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private QueryType queryType;

	@Column(nullable = false)
	private String jdbcKey;

	@Lob
	@Column(name = "query_text", nullable = false)
	private String query;

	private String description;

	private Date lastExecutedAt;

	@Column(length = 2000)
	private String lastResult;

	private Date createdAt = new Date();

	private Date updatedAt;

	/**
	 * What the rows are, in the order a sync runs them, with the columns each row gives (labels,
	 * any case).
	 */
	public enum QueryType {
		/** CODE, NAME, SORT_ORDER (optional). */
		POSITION, GRADE, DUTY, USERGROUP,
		/** CODE, NAME, PARENT_CODE, EMAIL, SORT_ORDER (all but CODE and NAME optional). */
		DEPARTMENT,
		/** EMAIL_ID, NAME, PASSWORD (for a new account), EMPLOYEE_NUMBER, POSITION_CODE, USERGROUP_CODE, DEPT_CODE, STATUS. */
		ACCOUNT,
		/** DEPT_CODE, EMAIL_ID or EMP_NO, DUTY_CODE, TYPE (master or member). */
		DEPT_MEMBER
	}
}
