package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An activity written on a document, with its attachments and the number of its comments.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletActivityModel {

	private Long id;

	private Long docId;

	private String content;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	private List<AttachModel> attaches = new ArrayList<>();

	private long commentCount;
}
