package com.evladex.go.board.domain.model;

/**
 * A user subscribed to the board, and since when.
 */
public class BoardSubscriberModel extends BoardUserModel {
}
