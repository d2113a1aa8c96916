package com.evladex.go.report.domain.model;

import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The reading of a series (id): one page of who read it when (action "read"), newest first. */
@Getter
@Setter
@NoArgsConstructor
public class ReportSeriesLogModel extends ActionLogModel {

	private PageModel<ActionLogModel> logs;
}
