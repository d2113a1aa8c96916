/*
 * Spring Data repository for HRCardCareer rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardCareer;

public interface HRCardCareerRepository extends HRCardDataRepository<HRCardCareer> {
}
