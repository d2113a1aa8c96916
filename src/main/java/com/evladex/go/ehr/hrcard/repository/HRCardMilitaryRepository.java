/*
 * Spring Data repository for HRCardMilitary rows, with the per-user, id-ordered lookup.
 */
package com.evladex.go.ehr.hrcard.repository;

import com.evladex.go.ehr.hrcard.domain.HRCardMilitary;

public interface HRCardMilitaryRepository extends HRCardDataRepository<HRCardMilitary> {
}
