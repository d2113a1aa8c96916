package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A yes or no a request carries or an answer gives.
 */
@Getter
@Setter
@NoArgsConstructor
public class BooleanModel {

	private boolean data;

	public BooleanModel(boolean data) {
		this.data = data;
	}
}
