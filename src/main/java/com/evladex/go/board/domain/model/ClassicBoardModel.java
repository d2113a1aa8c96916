package com.evladex.go.board.domain.model;

/**
 * A board as its classic (list) view shows it.
 */
public class ClassicBoardModel extends StreamBoardModel {
}
