package com.evladex.go.common.util;

import java.io.IOException;

import com.evladex.go.common.exception.BadRequestException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON a request carries in a parameter.
 */
public final class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil() {
	}

	/** The value of the JSON; BadRequestException when it is not one. */
	public static <T> T readValue(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new BadRequestException("unreadable JSON: " + json, e);
		}
	}
}
