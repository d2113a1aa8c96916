package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The client addresses a company board is open to (a trailing * matches a prefix); none: all.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardAllowIpModel {

	private Long boardId;

	private List<String> ips = new ArrayList<>();
}
