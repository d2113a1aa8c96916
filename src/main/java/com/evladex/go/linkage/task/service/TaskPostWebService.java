/*
 * Posts a task to a board in the session user's name. getReadableTask returns the task for that
 * user, and a null title or content is filled in from the task's name and content.
 * PostWebService.createPost then writes the model to the target board.
 */
package com.evladex.go.linkage.task.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.service.PostWebService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.linkage.task.model.TaskPostModel;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.service.TaskService;

/**
 * Posts a task the session user reads to a board he writes, with the files uploaded for the post
 * (within the board's limits).
 */
@Service
@Transactional
public class TaskPostWebService {

	@Autowired private PostWebService postWebService;
	@Autowired private TaskService taskService;
	@Autowired private SessionContext sessionContext;

	public void postBoard(Long targetBoardId, TaskPostModel model) throws IOException {
		Long userId = sessionContext.getSessionUserId();
		Task task = taskService.getReadableTask(userId, model.getTaskId());
		// Only null is replaced, so an empty title or content sent by the client is kept.
		model.setTitle(model.getTitle() == null ? task.getName() : model.getTitle());
		model.setContent(model.getContent() == null ? task.getContent() : model.getContent());
		postWebService.createPost(userId, targetBoardId, model);
	}
}
