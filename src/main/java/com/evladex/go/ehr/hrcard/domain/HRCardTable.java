package com.evladex.go.ehr.hrcard.domain;

/**
 * The sections of an HR card: the basic information (the user's own fields) and the tables of
 * HRCardData rows.
 */
public enum HRCardTable {
	BASIC(null), DETAIL(HRCardDetail.class), DUTY(HRCardDuty.class), APPOINT(HRCardAppoint.class), CAREER(HRCardCareer.class),
	REWARD(HRCardReward.class), EDU(HRCardEdu.class), LICENSE(HRCardLicense.class), LANGUAGE(HRCardLanguage.class),
	ACADEMIC(HRCardAcademic.class), FAMILY(HRCardFamily.class), MILITARY(HRCardMilitary.class), EVALUATION(HRCardEvaluation.class),
	ABROAD(HRCardAbroadTrip.class);

	private final Class<? extends HRCardData> entityClass;

	HRCardTable(Class<? extends HRCardData> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<? extends HRCardData> getEntityClass() {
		return entityClass;
	}
}
