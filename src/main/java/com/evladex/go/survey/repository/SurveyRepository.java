package com.evladex.go.survey.repository;

import java.util.Collection;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.survey.domain.Survey;
import com.evladex.go.survey.domain.SurveyRespondent;

public interface SurveyRepository extends JpaRepository<Survey, Long> {

	/** The company's surveys of the states asked of the user (or of everyone), and his own, whose title is like the pattern. */
	@Query("select s from Survey s where s.companyId = ?1 and s.status in ?2 and (s.targetIds is empty or ?3 member of s.targetIds or s.creatorId = ?3)"
			+ " and lower(s.title) like ?4")
	Page<Survey> findVisible(Long companyId, Collection<Survey.Status> statuses, Long userId, String title, Pageable pageable);

	/** The company's surveys of the state asked of the user (or of everyone) that he has not answered with the given state. */
	@Query("select s from Survey s where s.companyId = ?1 and s.status = ?2 and (s.targetIds is empty or ?3 member of s.targetIds)"
			+ " and not exists (select r from SurveyRespondent r where r.surveyId = s.id and r.userId = ?3 and r.status = ?4)")
	Page<Survey> findTodo(Long companyId, Survey.Status status, Long userId, SurveyRespondent.ResponseStatus answered, Pageable pageable);

	Page<Survey> findByCreatorIdAndCompanyIdAndTitleLikeIgnoreCase(Long creatorId, Long companyId, String title, Pageable pageable);
}
