package com.evladex.go.report.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.SeparableModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A department with its report folders and separators, in their order. */
@Getter
@Setter
@NoArgsConstructor
public class ReportDepartmentModel {

	private Long id;
	private String name;
	private List<SeparableModel> folders = new ArrayList<>();
}
