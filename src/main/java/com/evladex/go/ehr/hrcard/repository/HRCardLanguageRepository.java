/*
 * Spring Data repository for HRCardLanguage rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardLanguage;

public interface HRCardLanguageRepository extends HRCardDataRepository<HRCardLanguage> {
}
