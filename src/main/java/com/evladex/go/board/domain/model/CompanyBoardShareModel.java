package com.evladex.go.board.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company board shared with a company group. As a request: the company and the boards (boardIds) it shares.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBoardShareModel {

	private Long id;

	private Long companyGroupId;

	private Long companyId;

	private String companyName;

	private Long boardId;

	private String boardName;

	private List<Long> boardIds;
}
