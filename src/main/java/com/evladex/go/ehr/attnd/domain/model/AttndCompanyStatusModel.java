package com.evladex.go.ehr.attnd.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A status the company's users may have on a day.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndCompanyStatusModel {

	private Long id;
	private String name;
	private boolean use = true;
	private int sortOrder;
}
