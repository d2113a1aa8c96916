package com.evladex.go.core.util;

import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

/**
 * One named value, written as a JSON object with that one member (e.g. {"id":5}).
 */
public class SimpleData<T> {

	private final String name;

	private final T value;

	public SimpleData(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@JsonAnyGetter
	public Map<String, T> toMap() {
		return Collections.singletonMap(name, value);
	}
}
