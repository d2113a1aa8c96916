/*
 * Spring Data repository for HRCardDuty rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardDuty;

public interface HRCardDutyRepository extends HRCardDataRepository<HRCardDuty> {
}
