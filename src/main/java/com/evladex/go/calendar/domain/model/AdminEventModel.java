package com.evladex.go.calendar.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A holiday or anniversary of the company: its date (yyyy-MM-dd), type (HOLIDAY or ANNIVERSARY)
 * and whether it comes back every year.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminEventModel {

	private Long id;

	private String summary;

	private String date;

	private String type;

	private boolean yearly;
}
