package com.evladex.go.core.openapi2.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which notification categories a user gets, by category code.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserNotiSettingV1Model {

	private Map<String, Boolean> categories = new LinkedHashMap<>();
}
