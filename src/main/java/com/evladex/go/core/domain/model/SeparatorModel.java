package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A separator in a department's ordered folder list. Its "separator" member tells it from a
 * folder when a client sends the list back.
 */
@Getter
@Setter
@NoArgsConstructor
public class SeparatorModel implements SeparableModel {

	private Long id;

	private String name;

	public boolean isSeparator() {
		return true;
	}
}
