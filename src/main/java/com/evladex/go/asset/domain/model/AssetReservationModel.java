package com.evladex.go.asset.domain.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A reservation or rental of an item. As written: its times (of a rental, the return expected, if
 * any), a repeat rule (iCalendar RRULE) for a repeating one, the reservation attributes' values.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetReservationModel {

	private Long id;

	private Long assetId;

	private Long itemId;

	private SimpleUserModel user;

	/** RESERVATION or RENTAL. */
	private String type;

	private Date startTime;

	private Date endTime;

	private Date returnedAt;

	private Long groupId;

	private String recurrence;

	private String eventId;

	private Map<String, String> properties = new HashMap<>();
}
