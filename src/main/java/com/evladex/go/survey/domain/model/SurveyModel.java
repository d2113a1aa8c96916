package com.evladex.go.survey.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.survey.domain.Survey;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A survey. As a request: title, content, anonymous, the targets by id (none: the whole company)
 * and the files uploaded before to the temp folder to attach.
 */
@Getter
@Setter
@NoArgsConstructor
public class SurveyModel {

	private Long id;
	private String title;
	private String content;
	private Survey.Status status;
	private boolean anonymous;
	private List<SimpleUserModel> targets = new ArrayList<>();
	private SimpleUserModel creator;
	private List<AttachModel> attaches = new ArrayList<>();
	/** How many answered it. */
	private long doneCount;
	private Date createdAt;
	private Date updatedAt;
}
