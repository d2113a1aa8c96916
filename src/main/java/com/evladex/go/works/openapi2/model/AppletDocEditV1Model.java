package com.evladex.go.works.openapi2.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The values of a document to add or change, by the cids of the form's editable fields.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocEditV1Model {

	private Map<String, Object> values = new LinkedHashMap<>();
}
