package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A post as lists and streams show it, with the reader's recommendation. As a request (DetailPostModel): title, content, header, notice mark and the attachments uploaded before.
 */
@Getter
@Setter
@NoArgsConstructor
public class StreamPostModel {

	private Long id;

	private Long boardId;

	private String boardName;

	private Long headerId;

	private String headerName;

	private String title;

	private String content;

	private SimpleUserModel writer;

	private boolean notice;

	private int depth;

	private int readCount;

	private int recommendCount;

	private int commentCount;

	private boolean recommended;

	private String repImage;

	private List<AttachModel> attaches = new ArrayList<>();

	private Date createdAt;

	private Date updatedAt;
}
