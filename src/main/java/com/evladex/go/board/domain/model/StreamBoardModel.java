package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board as its post views show it: also whether the reader may write, keeps it as a favourite or subscribes to it.
 */
@Getter
@Setter
@NoArgsConstructor
public class StreamBoardModel extends SuperMasterBoardModel {

	private boolean writable;

	private boolean favorite;

	private boolean subscribed;
}
