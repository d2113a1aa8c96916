/*
 * Spring Data repository for HRCardFamily rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardFamily;

public interface HRCardFamilyRepository extends HRCardDataRepository<HRCardFamily> {
}
