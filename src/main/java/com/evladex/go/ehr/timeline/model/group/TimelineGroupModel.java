package com.evladex.go.ehr.timeline.model.group;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A work group version: its hours (HH:mm) on its work days (1 Monday to 7 Sunday, comma separated; Monday to Friday when not given) for its members, from applyDate (yyyy-MM-dd; today when not given).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineGroupModel {

	private Long id;
	private Long originGroupId;
	private String name;
	private String workStartTime;
	private String workEndTime;
	private String workDays;
	private String applyDate;
	private int sortOrder;
	private List<Long> userIds = new ArrayList<>();
}
