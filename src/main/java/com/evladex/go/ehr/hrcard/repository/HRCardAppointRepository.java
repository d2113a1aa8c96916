/*
 * Spring Data repository for HRCardAppoint rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardAppoint;

public interface HRCardAppointRepository extends HRCardDataRepository<HRCardAppoint> {
}
