/*
 * Looks up a user's agreement record of one agreement type, or null when the user has none of that
 * type.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserAgreement;
import com.evladex.go.core.domain.type.AgreementConfigType;

public interface UserAgreementRepository extends JpaRepository<UserAgreement, Long> {

	UserAgreement findByUserIdAndAgreementType(Long userId, AgreementConfigType agreementType);
}
