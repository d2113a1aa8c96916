package com.evladex.go.board.domain.model;

/**
 * A post the search found.
 */
public class SearchPostModel extends StreamPostModel {
}
