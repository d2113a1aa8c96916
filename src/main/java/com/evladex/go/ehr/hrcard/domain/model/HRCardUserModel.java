package com.evladex.go.ehr.hrcard.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as the HR card lists and profiles show him.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardUserModel extends HRCardBasicInfoModel {

	private String thumbnail;
}
