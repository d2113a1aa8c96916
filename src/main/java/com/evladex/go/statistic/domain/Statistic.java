package com.evladex.go.statistic.domain;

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
 * The user counts of one company on one day (yyyyMMdd).
 */
@Entity
@Table(name = "go_statistics")
@Getter
@Setter
@NoArgsConstructor
public class Statistic {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "stat_date", nullable = false, length = 8)
	private String statDate;

	private Long companyId;

	/** Users not deleted. */
	private long userCount;

	/** Users who signed in that day. */
	private long activeUserCount;

	private Date createdAt = new Date();
}
