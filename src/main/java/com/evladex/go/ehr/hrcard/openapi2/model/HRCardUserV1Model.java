package com.evladex.go.ehr.hrcard.openapi2.model;

import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user of the HR card list as the Open API answers it.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardUserV1Model extends HRCardBasicInfoModel {
}
