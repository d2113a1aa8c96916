/*
 * Spring Data repository for HRCardAbroadTrip rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardAbroadTrip;

public interface HRCardAbroadTripRepository extends HRCardDataRepository<HRCardAbroadTrip> {
}
