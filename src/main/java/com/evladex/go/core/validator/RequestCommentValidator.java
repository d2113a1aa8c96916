package com.evladex.go.core.validator;

/**
 * The comment check under the name the board gives it (the board makes one per request): its
 * comments are {@link com.evladex.go.core.domain.model.CommentModel}s.
 */
public class RequestCommentValidator extends CommentValidator {
}
