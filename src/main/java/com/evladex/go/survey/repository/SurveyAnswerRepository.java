/*
 * Spring Data derived queries over stored answers: loading by respondents in id order, and
 * deleting by respondent or by question.
 */
package com.evladex.go.survey.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.survey.domain.SurveyAnswer;

public interface SurveyAnswerRepository extends JpaRepository<SurveyAnswer, Long> {

	List<SurveyAnswer> findByRespondentIdInOrderByIdAsc(Collection<Long> respondentIds);

	void deleteByRespondentId(Long respondentId);

	void deleteByQueryId(Long queryId);
}
