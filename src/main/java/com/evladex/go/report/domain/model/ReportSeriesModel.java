package com.evladex.go.report.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.PageModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A series (the reports of a folder due on one day) with its reports; for a folder's list, the
 * folder with one page of its series.
 */
@Getter
@Setter
@NoArgsConstructor
public class ReportSeriesModel {

	private Long id;
	private ReportFolderModel folder;
	private String seriesDate;
	private List<ReportModel> reports = new ArrayList<>();
	private PageModel<ReportSeriesModel> series;
}
