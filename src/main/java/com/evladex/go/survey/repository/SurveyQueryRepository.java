/*
 * Loads a survey's questions sorted by seq, lowest first.
 */
package com.evladex.go.survey.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.survey.domain.SurveyQuery;

public interface SurveyQueryRepository extends JpaRepository<SurveyQuery, Long> {

	List<SurveyQuery> findBySurveyIdOrderBySeqAsc(Long surveyId);
}
