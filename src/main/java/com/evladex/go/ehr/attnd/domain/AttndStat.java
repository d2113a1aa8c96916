package com.evladex.go.ehr.attnd.domain;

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
 * A user's attendance counted over a day, a week (baseDate its Monday) or a month (baseDate
 * yyyy-MM) from the records.
 */
@Entity
@Table(name = "go_attnd_stats")
@Getter
@Setter
@NoArgsConstructor
public class AttndStat {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Enumerated(EnumType.STRING)
	@Column(name = "stat_type", nullable = false)
	private StatType statType;

	@Column(name = "base_date", length = 10, nullable = false)
	private String baseDate;

	/** Days with a record. */
	private int recordDays;

	/** Days clocked in. */
	private int workDays;

	/** Days with a record but no clock-in and no status. */
	private int absentDays;

	/** Days clocked in after the company's start, and out before its end. */
	private int lateDays;

	private int earlyDays;

	/** Minutes between clock-in and clock-out, summed. */
	private long workMinutes;

	private Date createdAt = new Date();

	public enum StatType {
		DAILY, WEEKLY, MONTHLY
	}
}
