package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report with the users it is shared with.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReportViewModel extends AppletReportModel {

	private AppletReportShareSettingModel share = new AppletReportShareSettingModel();
}
