package com.evladex.go.board.domain.model;

/**
 * A notice of a board the home page shows.
 */
public class HomePostModel extends StreamPostModel {
}
