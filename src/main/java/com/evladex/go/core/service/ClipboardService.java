/*
 * Stores, lists and deletes users' clipboard entries; an entry is deleted only when it belongs to
 * the session user.
 */
package com.evladex.go.core.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Clipboard;
import com.evladex.go.core.domain.model.ClipboardModel;
import com.evladex.go.core.repository.ClipboardRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * What users keep on their clipboards.
 */
@Service
@Transactional(readOnly = true)
public class ClipboardService {

	@Autowired
	private ClipboardRepository clipboardRepository;

	@Autowired
	private SessionContext sessionContext;

	@Transactional
	public ClipboardModel addClipboard(Long userId, ClipboardModel model) {
		// An entry with empty content is refused; contentType is stored as given, unchecked.
		if (StringUtil.isEmpty(model.getContent())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		Clipboard clipboard = new Clipboard();
		clipboard.setUserId(userId);
		clipboard.setContentType(model.getContentType());
		clipboard.setContent(model.getContent());
		// The model is built from the saved entity, so it carries the id and creation time
		// assigned on save.
		return toModel(clipboardRepository.save(clipboard));
	}

	/** The user's clipboard, newest first. */
	public List<ClipboardModel> getClipboards(Long userId) {
		return clipboardRepository.findByUserIdOrderByIdDesc(userId).stream().map(this::toModel).collect(Collectors.toList());
	}

	/**
	 * Removes an entry of the session user's clipboard.
	 *
	 * @throws NotFoundException when he has no such entry
	 */
	@Transactional
	public void remove(Long clipboardId) {
		// A null id, an unknown id and another user's entry all end in the same NotFoundException.
		Clipboard clipboard = clipboardId == null ? null : clipboardRepository.findOne(clipboardId);
		if (clipboard == null || !clipboard.getUserId().equals(sessionContext.getSessionUserId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		clipboardRepository.delete(clipboard);
	}

	/**
	 * Copies id, type, content and creation time; the owner's id is left out of the model.
	 */
	private ClipboardModel toModel(Clipboard clipboard) {
		ClipboardModel model = new ClipboardModel();
		model.setId(clipboard.getId());
		model.setContentType(clipboard.getContentType());
		model.setContent(clipboard.getContent());
		model.setCreatedAt(clipboard.getCreatedAt());
		return model;
	}
}
