/*
 * Spring Data repository for HRCardEvaluation rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardEvaluation;

public interface HRCardEvaluationRepository extends HRCardDataRepository<HRCardEvaluation> {
}
