package com.evladex.go.core.domain.type;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The agreements a company may ask its users for: GPS use (attendance by location) and the
 * chat meeting service.
 */
public enum AgreementConfigType {

	GPS("gps"), GOTALK("gotalk");

	private final String value;

	AgreementConfigType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The type of a path value such as "gps"; BadRequestException for an unknown one. */
	public static AgreementConfigType byValue(String value) {
		for (AgreementConfigType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		throw new BadRequestException("unknown agreement type: " + value);
	}
}
