package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * When attendance records are synced from the attendance devices: on or off, and the daily time (HH:mm).
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndSyncConfigModel {

	private boolean use;

	private String syncTime;
}
