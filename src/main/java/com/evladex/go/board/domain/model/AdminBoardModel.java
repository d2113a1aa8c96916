package com.evladex.go.board.domain.model;

import java.util.Date;

import com.evladex.go.board.domain.model.base.BoardModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board as the admin's board statistics list it: its posts, comments and attachments and its
 * last post.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminBoardModel extends BoardModel {

	private long commentCount;

	private long attachCount;

	private long attachSize;

	private Date lastPostedAt;

	@Override
	public String[] getCsvData() {
		return new String[] { getName(), String.valueOf(getType()), getStatus(), String.valueOf(getPostCount()), String.valueOf(commentCount),
				String.valueOf(attachCount), String.valueOf(attachSize), format(lastPostedAt), format(getCreatedAt()) };
	}
}
