package com.evladex.go.help.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The help content's table of contents in one locale, as the help server last published it.
 */
@Entity
@Table(name = "go_help_meta")
@Getter
@Setter
@NoArgsConstructor
public class HelpMetaData {

	@Id
	private String locale;

	private String version;

	/** The JSON the help server gave for the locale. */
	@Lob
	private String content;

	private Date updatedAt = new Date();
}
