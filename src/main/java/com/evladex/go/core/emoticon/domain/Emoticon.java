package com.evladex.go.core.emoticon.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An emoticon image of a group.
 */
@Entity
@Table(name = "go_emoticons")
@Getter
@Setter
@NoArgsConstructor
public class Emoticon {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "group_id", nullable = false)
	private Long groupId;

	private String name;

	/** Path of the image under the web app. */
	private String imagePath;

	private int sortOrder;
}
