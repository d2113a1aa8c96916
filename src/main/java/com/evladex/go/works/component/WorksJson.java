package com.evladex.go.works.component;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads and writes what the works module keeps as JSON text: the parts of an applet's design, the
 * values of a document, the settings of AppletConfig.
 */
public final class WorksJson {

	public static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private WorksJson() {
	}

	/** The value of the text; a new one for no text. */
	public static <T> T read(String json, Class<T> type) {
		try {
			return json == null ? type.newInstance() : MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The list of the text; an empty one for no text. */
	public static <T> List<T> readList(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json == null ? "[]" : json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readMap(String json) {
		return read(json, LinkedHashMap.class);
	}

	public static String write(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
