package com.evladex.go.calendar.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import lombok.NoArgsConstructor;

/**
 * A holiday as a line of the admin's CSV download.
 */
@NoArgsConstructor
public class EventCsvModel extends AdminEventModel implements CsvDatable {

	@Override
	public String[] getCsvData() {
		return new String[] {getDate(), getSummary(), getType(), String.valueOf(isYearly())};
	}
}
