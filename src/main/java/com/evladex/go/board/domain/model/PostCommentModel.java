package com.evladex.go.board.domain.model;

import com.evladex.go.core.domain.model.CommentModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment on a post, or a reply to one (thread). As a request: its content and the attachments
 * uploaded before (kept ones by id).
 */
@Getter
@Setter
@NoArgsConstructor
public class PostCommentModel extends CommentModel {

	private Long postId;
}
