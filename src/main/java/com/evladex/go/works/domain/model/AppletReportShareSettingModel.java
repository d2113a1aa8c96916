package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The users a report is shared with (and mailed to).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReportShareSettingModel {

	private List<Long> userIds = new ArrayList<>();
}
