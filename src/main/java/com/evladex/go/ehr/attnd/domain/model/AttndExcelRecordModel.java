package com.evladex.go.ehr.attnd.domain.model;

import java.util.Arrays;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's day in a department or company list, and its row in the download (the positions too
 * where the company records them).
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndExcelRecordModel extends AttndRecordModel implements CsvDatable {

	private String userName;
	private String deptName;
	@JsonIgnore
	private boolean useGps;

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		String[] cells = { userName, deptName, getLogDate(), getClockIn(), getClockOut(), TimeHelper.duration(getWorkMinutes()),
				isLate() ? "Y" : "", isEarly() ? "Y" : "", statusNames(), getClockInGps(), getClockOutGps() };
		return useGps ? cells : Arrays.copyOf(cells, 9);
	}
}
