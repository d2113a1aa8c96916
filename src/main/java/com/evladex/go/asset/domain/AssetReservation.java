package com.evladex.go.asset.domain;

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
 * An item held by a user from startTime to endTime: reserved, or rented (then open, endTime null,
 * or until the return expected, and ended when given back). The reservations of one repeat share
 * their group, the id of the first.
 */
@Entity
@Table(name = "go_asset_reservations")
@Getter
@Setter
@NoArgsConstructor
public class AssetReservation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long assetId;

	private Long itemId;

	private Long userId;

	@Enumerated(EnumType.STRING)
	private Type type = Type.RESERVATION;

	private Date startTime;

	private Date endTime;

	private Date returnedAt;

	private Long groupId;

	/** The iCalendar RRULE of a repeating reservation. */
	private String recurrence;

	/** The calendar event it is shown as (an event id of the reserver's calendar). */
	private String eventId;

	private Long calendarId;

	/** The reservation attributes' values, as JSON (name to value). */
	@Column(length = 4000)
	private String properties;

	private Date createdAt = new Date();

	public enum Type {
		RESERVATION, RENTAL
	}
}
