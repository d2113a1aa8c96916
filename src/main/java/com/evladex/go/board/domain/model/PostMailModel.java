package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a mail sending a post on carries: its title, writer, content and attachments.
 */
@Getter
@Setter
@NoArgsConstructor
public class PostMailModel {

	private String title;

	private String writerName;

	private Date createdAt;

	private String content;

	private List<AttachModel> attaches = new ArrayList<>();
}
