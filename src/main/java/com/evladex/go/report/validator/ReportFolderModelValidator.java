/*
 * Spring Validator for ReportFolderModel: validate adds an INVALID_DATA field error to the given
 * Errors for each rule it breaks, and the caller decides whether to reject. Name, department and
 * type are checked independently, so one call can report several fields.
 */
package com.evladex.go.report.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.model.ReportFolderModel;

/**
 * A report folder needs a name of at most 100 characters, its department and kind, and, when
 * periodic, its repeat rule.
 */
@Component
public class ReportFolderModelValidator implements Validator {

	static final int NAME_LENGTH = 100;

	@Override
	public boolean supports(Class<?> clazz) {
		return ReportFolderModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ReportFolderModel model = (ReportFolderModel) target;
		// Null and whitespace-only names fail. The length limit applies to the untrimmed name, so
		// 99 letters plus two trailing spaces (101 characters) fail too.
		if (model.getName() == null || model.getName().trim().isEmpty() || model.getName().length() > NAME_LENGTH) {
			errors.rejectValue("name", "INVALID_DATA");
		}
		if (model.getDeptId() == null) {
			errors.rejectValue("deptId", "INVALID_DATA");
		}
		if (model.getReportType() == null) {
			errors.rejectValue("reportType", "INVALID_DATA");
		} else if (model.getReportType() == ReportFolder.ReportType.PERIODIC && (model.getRepeatRule() == null || model.getRepeatRule().trim().isEmpty())) {
			errors.rejectValue("repeatRule", "INVALID_DATA");
		}
	}
}
