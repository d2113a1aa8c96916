package com.evladex.go.ehr.hrcard.openapi2.model;

import com.evladex.go.ehr.hrcard.domain.model.HRCardModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The sections of an HR card a server writes: a list section given becomes its rows (by dataId), one left out stays.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardDetailUpdateV1Model extends HRCardModel {
}
