/*
 * Duplicate-request guard for survey writes, identified by survey id and user id, overriding the
 * key and message hooks of DuplicateRequestCheck.
 */
package com.evladex.go.survey.controller.duplicatecheck;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;

public class SurveyDuplicateRequestCheck extends DuplicateRequestCheck {
	private static final long serialVersionUID = -3026791841154017565L;
	protected SurveyDuplicateActionType type = null;
	protected Long surveyId = null;
	protected Long userId = null;

	public enum SurveyDuplicateActionType {
		RESPONSE
	  ;
	}

	public SurveyDuplicateRequestCheck(Long surveyId, Long userId, SurveyDuplicateActionType type) {
		this.surveyId = surveyId;
		this.userId = userId;
		this.type = type;
		// init is called only after all three fields are set, so any use of makeKey from there
		// sees the ids rather than nulls.
		super.init();
	}

	@Override
	protected String makeKey() {
		// The type is not part of the key, and a null id appears as the text null.
		return "SURVEY/" + surveyId + "/" + userId;
	}
	
	@Override
	protected String getMessage() {
		// A new helper looks up the localized text for survey.response.duplicate on each call.
		return new MessageSourceHelper().getMessage("survey.response.duplicate");
	}
	

	@Override
	public String toString() {
		return "SurveyDuplicateRequestCheckModel [type=" + type + ", surveyId=" + surveyId + ", userId=" + userId + ", toString()=" + super.toString() + "]";
	}
	
	public SurveyDuplicateActionType getType() {
		return type;
	}

	public Long getSurveyId() {
		return surveyId;
	}

	public Long getUserId() {
		return userId;
	}

}
