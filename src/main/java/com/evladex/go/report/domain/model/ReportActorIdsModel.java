package com.evladex.go.report.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Reports of a series whose reporters are let off (excludeIds) or due again (undoneIds). */
@Getter
@Setter
@NoArgsConstructor
public class ReportActorIdsModel {

	private List<Long> excludeIds = new ArrayList<>();
	private List<Long> undoneIds = new ArrayList<>();
}
