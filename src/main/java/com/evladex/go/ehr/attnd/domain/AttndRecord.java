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
import javax.persistence.UniqueConstraint;

import com.evladex.go.core.ClientType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's attendance on one day (logDate, yyyy-MM-dd): clock-in and clock-out times, and the ids
 * of the company statuses (vacation, business trip...) set on that day; where and from what each clock was
 * made, and the user's zone (minutes east of UTC) the day is kept in.
 */
@Entity
@Table(name = "go_attnd_records", uniqueConstraints = @UniqueConstraint(columnNames = { "user_id", "log_date" }))
@Getter
@Setter
@NoArgsConstructor
public class AttndRecord {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "log_date", length = 10, nullable = false)
	private String logDate;

	private Date clockInTime;

	private Date clockOutTime;

	private String clockInIp;

	private String clockOutIp;

	@Enumerated(EnumType.STRING)
	private ClientType clockInDevice;

	@Enumerated(EnumType.STRING)
	private ClientType clockOutDevice;

	private String clockInGps;

	private String clockOutGps;

	private Integer timeZoneOffset;

	/** The company status ids of the day's statuses, comma separated in ascending order; null for none. */
	private String companyStatusIds;

	private Date createdAt = new Date();

	public AttndRecord(Long companyId, Long userId, String logDate) {
		this.companyId = companyId;
		this.userId = userId;
		this.logDate = logDate;
	}
}
