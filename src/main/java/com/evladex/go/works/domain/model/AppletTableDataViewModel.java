/*
 * Wraps a data table's rows, each a group, sub-group and value; the list starts empty rather than
 * null.
 */
package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The rows of a data table.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletTableDataViewModel {

	private List<AppletChartDataModel> rows = new ArrayList<>();
}
