/*
 * Spring Data repository for HRCardEdu rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardEdu;

public interface HRCardEduRepository extends HRCardDataRepository<HRCardEdu> {
}
