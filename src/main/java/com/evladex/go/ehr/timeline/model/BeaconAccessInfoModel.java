package com.evladex.go.ehr.timeline.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A time the user's device met a beacon (now when not given).
 */
@Getter
@Setter
@NoArgsConstructor
public class BeaconAccessInfoModel {

	private String uuid;
	private Date accessedAt;
}
