/*
 * Finds list-field settings either for a user and folder type or as the company default, where the
 * user id is null.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprDocListField;

public interface ApprDocListFieldRepository extends JpaRepository<ApprDocListField, Long> {

	ApprDocListField findByUserIdAndDocFolderType(Long userId, String docFolderType);

	ApprDocListField findByCompanyIdAndUserIdIsNull(Long companyId);
}
