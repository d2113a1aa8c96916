package com.evladex.go.ehr.hrcard.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's hire and leave dates (yyyy-MM-dd).
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardHireAndLeaveDateV1Model {

	private String hireDate;

	private String leaveDate;
}
