package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment on a module's item (an approval document, a report, an event, a survey...). As a
 * request, content and attaches are what is written; thread names the comment a reply answers.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommentModel {

	private Long id;

	/** The comment this one replies to; null for a comment that starts a thread. */
	private Long thread;

	private String content;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	private List<AttachModel> attaches = new ArrayList<>();
}
