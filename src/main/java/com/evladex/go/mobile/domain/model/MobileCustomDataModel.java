package com.evladex.go.mobile.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.sf.json.JSONObject;

/**
 * A kind of the user's mobile data (MobileCustomDataType's value) and its JSON document.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileCustomDataModel {

	private String type;

	private JSONObject value;

	public MobileCustomDataModel(String type, JSONObject value) {
		this.type = type;
		this.value = value;
	}
}
