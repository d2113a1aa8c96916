package com.evladex.go.ehr.hrcard.openapi2.model;

import com.evladex.go.ehr.hrcard.domain.model.HRCardModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A whole HR card as the Open API answers it (a row's id is its dataId).
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardDetailV1Model extends HRCardModel {
}
