package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How long chat messages are kept system-wide: when used, messages older than chatKeepDays days
 * are deleted.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoragePeriodModel {

	private boolean used;
	private int chatKeepDays;
}
