package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report: its content (the charts and texts it is made of, as the client lays them out).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReportModel extends AppletReportListViewModel {

	private Object content;
}
