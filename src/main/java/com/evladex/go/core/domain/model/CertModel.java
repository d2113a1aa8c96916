package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A client certificate, as its subject and serial number.
 */
@Getter
@Setter
@NoArgsConstructor
public class CertModel {

	private String subjectDn;
	private String serialNumber;
}
