package com.evladex.go.board.domain.model;

/**
 * A user who recommended the post, and when.
 */
public class PostRecommendModel extends BoardUserModel {
}
