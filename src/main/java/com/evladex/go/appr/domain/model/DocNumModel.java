package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's document numbering: the format ({DEPT}, {YEAR}, {SEQ}), the digits of the
 * number, and the last number given in its year.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocNumModel {

	private String docNumFormat;

	private Integer docNumSeqLength;

	private Integer docNumSeq;

	private Integer docNumYear;
}
