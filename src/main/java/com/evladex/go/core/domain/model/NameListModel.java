package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Names (of caches) on a host, of a service type (admin or user).
 */
@Getter
@Setter
@NoArgsConstructor
public class NameListModel {

	private List<String> names = new ArrayList<>();
	private String hostName;
	private String serviceType;

	public NameListModel(List<String> names) {
		this.names = names;
	}
}
