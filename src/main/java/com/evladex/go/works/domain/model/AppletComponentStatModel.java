package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The count, sum, average, minimum and maximum of a number field.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletComponentStatModel {

	private long count;

	private double sum;

	private double avg;

	private double min;

	private double max;
}
