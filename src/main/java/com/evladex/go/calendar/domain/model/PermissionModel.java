package com.evladex.go.calendar.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a user may do with calendars.
 */
@Getter
@Setter
@NoArgsConstructor
public class PermissionModel {

	private boolean read;

	private boolean write;
}
