/*
 * Request body that carries a list of numeric ids and a list of string ids; unknown JSON
 * properties are ignored, and a list absent from the JSON stays null.
 */
package com.evladex.go.core.controller.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdListRequest {

	List<Long> ids;
    List<String> stringIds;

    public List<Long> getIds() {
		return ids;
	}

    public List<String> getStringIds() {
        return stringIds;
    }

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

    public void setStringIds(List<String> stringIds) {
        this.stringIds = stringIds;
    }
}
