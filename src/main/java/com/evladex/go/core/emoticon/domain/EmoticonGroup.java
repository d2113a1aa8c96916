package com.evladex.go.core.emoticon.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A set of emoticons users can pick from, e.g. in chat and comments.
 */
@Entity
@Table(name = "go_emoticon_groups")
@Getter
@Setter
@NoArgsConstructor
public class EmoticonGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	/** Path of the group's tab icon under the web app. */
	private String iconPath;

	private int sortOrder;

	private boolean used = true;
}
