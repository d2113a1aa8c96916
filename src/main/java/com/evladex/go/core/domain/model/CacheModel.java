package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A cache of a node: its name and how many entries it holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class CacheModel {

	private String name;
	private long size;

	public CacheModel(String name, long size) {
		this.name = name;
		this.size = size;
	}
}
