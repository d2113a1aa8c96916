package com.evladex.go.ehr.welfare.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of welfare points: the year, the points to set (when given) or to add, and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class WelfareModel {

	private String year;

	private Double point;

	private double additionPoint;

	private String reason;
}
