/*
 * Builds a statistics download row: eight fixed count cells, then one cell for each id in
 * statusIds.
 */
package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's counts as a download row: the status days in the order of the statuses' columns.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndExcelStatModel extends AttndStatModel implements CsvDatable {

	/**
	 * Must follow the order of the status columns made by getStatHeader, or the day counts land
	 * under the wrong names.
	 */
	@JsonIgnore
	private List<Long> statusIds = new ArrayList<>();

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		List<String> cells = new ArrayList<>();
		for (Object value : new Object[] { getUserName(), getDeptName(), getRecordDays(), getWorkDays(), getAbsentDays(), getLateDays(), getEarlyDays(),
				TimeHelper.duration(getWorkMinutes()) }) {
			// A null name or department becomes a blank cell, since toString on it would throw.
			cells.add(value == null ? "" : value.toString());
		}
		// A status absent from statusDays gives 0: ids [3, 7] with {7=2} give cells 0 and 2.
		statusIds.forEach(id -> cells.add(String.valueOf(getStatusDays().getOrDefault(id, 0))));
		return cells.toArray(new String[0]);
	}
}
