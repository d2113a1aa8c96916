/*
 * Spring Data repository for HRCardDetail rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardDetail;

public interface HRCardDetailRepository extends HRCardDataRepository<HRCardDetail> {
}
