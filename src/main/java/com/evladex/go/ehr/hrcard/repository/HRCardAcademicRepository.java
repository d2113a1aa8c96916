/*
 * Spring Data repository for HRCardAcademic rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardAcademic;

public interface HRCardAcademicRepository extends HRCardDataRepository<HRCardAcademic> {
}
