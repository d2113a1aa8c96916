package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Something a user kept on his clipboard.
 */
@Getter
@Setter
@NoArgsConstructor
public class ClipboardModel {

	private Long id;

	/** e.g. "text" or "link". */
	private String contentType;

	private String content;

	private Date createdAt;
}
