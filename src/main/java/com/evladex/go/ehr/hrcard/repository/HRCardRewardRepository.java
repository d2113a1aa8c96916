/*
 * Spring Data repository for HRCardReward rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardReward;

public interface HRCardRewardRepository extends HRCardDataRepository<HRCardReward> {
}
