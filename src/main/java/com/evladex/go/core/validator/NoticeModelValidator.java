/*
 * Validates notice input, checking each field on its own so that one submission can collect
 * several errors.
 */
package com.evladex.go.core.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.core.domain.Notice;
import com.evladex.go.core.domain.model.NoticeModel;

/**
 * A notice needs a title (at most 200 characters), content that fits (4000), a period whose start
 * comes before its end, and a known state and recurrence when given.
 */
@Component
public class NoticeModelValidator implements Validator {

	static final int TITLE_LENGTH = 200;
	static final int CONTENT_LENGTH = 4000;

	@Override
	public boolean supports(Class<?> clazz) {
		return NoticeModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		NoticeModel model = (NoticeModel) target;
		// The title is trimmed before both the empty check and the length check.
		String title = model.getTitle() == null ? "" : model.getTitle().trim();
		if (title.isEmpty() || title.length() > TITLE_LENGTH) {
			errors.rejectValue("title", "INVALID_DATA");
		}
		// Content is optional; only its raw length is limited.
		if (model.getContent() != null && model.getContent().length() > CONTENT_LENGTH) {
			errors.rejectValue("content", "INVALID_DATA");
		}
		// A missing start or end also fails, and equal times fail because before is strict; every
		// period error is recorded on endTime.
		if (model.getStartTime() == null || model.getEndTime() == null || !model.getStartTime().before(model.getEndTime())) {
			errors.rejectValue("endTime", "INVALID_DATA");
		}
		// State and recurrence must match an enum constant's name exactly, case included.
		if (model.getState() != null && !isName(Notice.State.class, model.getState())) {
			errors.rejectValue("state", "INVALID_DATA");
		}
		if (model.getRecurrence() != null && !isName(Notice.Recurrence.class, model.getRecurrence())) {
			errors.rejectValue("recurrence", "INVALID_DATA");
		}
	}

	private static <E extends Enum<E>> boolean isName(Class<E> type, String name) {
		// Scans the constants instead of calling valueOf, so an unknown name yields false rather
		// than an exception.
		for (E value : type.getEnumConstants()) {
			if (value.name().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
