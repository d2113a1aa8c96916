/*
 * Spring Data access to issue types, with one company's types listed in id order.
 */
package com.evladex.go.task.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskIssueType;

public interface TaskIssueTypeRepository extends JpaRepository<TaskIssueType, Long> {

	List<TaskIssueType> findByCompanyIdOrderByIdAsc(Long companyId);
}
