/*
 * Spring Data repository for HRCardLicense rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardLicense;

public interface HRCardLicenseRepository extends HRCardDataRepository<HRCardLicense> {
}
