package com.evladex.go.ehr.common.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The client of an Open API call: its time zone offset in minutes east of UTC (parameter timeZoneOffset); its address and type are the request's.
 */
@Getter
@Setter
@NoArgsConstructor
public class ClientV1Model {

	private Integer timeZoneOffset;
}
