package com.evladex.go.ehr.attnd.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An attendance group as the pages list it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndGroupModel {

	private Long id;
	private String name;
	private int sortOrder;
}
