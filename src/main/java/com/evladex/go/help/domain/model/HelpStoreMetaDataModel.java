package com.evladex.go.help.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The help content for a locale: its version, the table of contents and where its pages are.
 */
@Getter
@Setter
@NoArgsConstructor
public class HelpStoreMetaDataModel {

	private String locale;

	private String version;

	/** Where the pages for the client (PC or mobile) start. */
	private String helpUrl;

	/** The table of contents, as the help server gave it. */
	private Object content;

	private Date updatedAt;
}
