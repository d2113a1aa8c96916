package com.evladex.go.appr.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form, sender or signature of the company's official documents: its name and its content (the
 * form's HTML, the sender's title, the signature's image).
 */
@Getter
@Setter
@NoArgsConstructor
public class OfficialItemModel {
	private Long id;
	private String name;
	private String content;
	private Date createdAt;
}
