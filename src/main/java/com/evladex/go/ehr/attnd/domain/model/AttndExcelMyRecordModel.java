/*
 * Turns a user's own day into one download row, in the column order of getMyRecordHeader.
 */
package com.evladex.go.ehr.attnd.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.NoArgsConstructor;

/**
 * A day of a user's own download.
 */
@NoArgsConstructor
public class AttndExcelMyRecordModel extends AttndRecordModel implements CsvDatable {

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		// Late and early show as "Y" or blank, and minutes worked become h:mm, so 125 minutes
		// reads 2:05.
		return new String[] { getLogDate(), getClockIn(), getClockOut(), TimeHelper.duration(getWorkMinutes()), isLate() ? "Y" : "",
				isEarly() ? "Y" : "", statusNames() };
	}
}
