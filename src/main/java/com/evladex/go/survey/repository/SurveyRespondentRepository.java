/*
 * Spring Data builds each query from its method name. The survey services use these to find one
 * user's respondent row of a survey, and to list or count a survey's rows, either all of them or
 * those of one status.
 */
package com.evladex.go.survey.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.survey.domain.SurveyRespondent;

public interface SurveyRespondentRepository extends JpaRepository<SurveyRespondent, Long> {

	SurveyRespondent findBySurveyIdAndUserId(Long surveyId, Long userId);

	List<SurveyRespondent> findBySurveyIdAndStatusOrderByUpdatedAtAsc(Long surveyId, SurveyRespondent.ResponseStatus status);

	long countBySurveyIdAndStatus(Long surveyId, SurveyRespondent.ResponseStatus status);

	List<SurveyRespondent> findBySurveyId(Long surveyId);
}
