package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which profile items a site shows, and which of them its users may change themselves.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileConfigModel {

	private Long companyId;

	private List<Item> items = new ArrayList<>();

	/** The item of that name, or null. */
	public Item getItem(String name) {
		return items.stream().filter(item -> item.getName().equals(name)).findFirst().orElse(null);
	}

	/**
	 * One profile item, e.g. "mobileNo".
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Item {

		private String name;
		private boolean displayed;
		private boolean editable;

		public Item(String name, boolean displayed, boolean editable) {
			this.name = name;
			this.displayed = displayed;
			this.editable = editable;
		}
	}
}
