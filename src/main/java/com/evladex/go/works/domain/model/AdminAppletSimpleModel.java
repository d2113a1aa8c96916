package com.evladex.go.works.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet as the company's admin lists it, with its sharing; a save changes the name, the
 * description and the sharing given.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminAppletSimpleModel implements CsvDatable {

	private Long id;

	private String name;

	private String description;

	private Creator createdBy;

	private Date createdAt;

	private Date updatedAt;

	private long docCount;

	private AppletShareModel share;

	@Override
	public String[] getCsvData() {
		return new String[] {name, createdBy.getName(), String.format("%tF", createdAt), String.valueOf(docCount)};
	}

	/** The applet's maker; the list sorts makers by searchName (the name in lower case). */
	@Getter
	public static class Creator extends SimpleUserModel {

		private final String searchName;

		public Creator(Long id, String name) {
			super(id, name);
			this.searchName = name == null ? null : name.toLowerCase();
		}
	}
}
