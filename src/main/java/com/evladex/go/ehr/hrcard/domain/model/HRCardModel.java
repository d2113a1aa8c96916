package com.evladex.go.ehr.hrcard.domain.model;

import java.util.List;

import com.evladex.go.ehr.hrcard.domain.HRCardAbroadTrip;
import com.evladex.go.ehr.hrcard.domain.HRCardAcademic;
import com.evladex.go.ehr.hrcard.domain.HRCardAppoint;
import com.evladex.go.ehr.hrcard.domain.HRCardCareer;
import com.evladex.go.ehr.hrcard.domain.HRCardDetail;
import com.evladex.go.ehr.hrcard.domain.HRCardDuty;
import com.evladex.go.ehr.hrcard.domain.HRCardEdu;
import com.evladex.go.ehr.hrcard.domain.HRCardEvaluation;
import com.evladex.go.ehr.hrcard.domain.HRCardFamily;
import com.evladex.go.ehr.hrcard.domain.HRCardLanguage;
import com.evladex.go.ehr.hrcard.domain.HRCardLicense;
import com.evladex.go.ehr.hrcard.domain.HRCardMilitary;
import com.evladex.go.ehr.hrcard.domain.HRCardReward;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The sections of an HR card written at once; a section left out stays as it is, a list section
 * given becomes its rows (a row without id is added, one not given is removed).
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardModel {

	private HRCardBasicInfoModel basic;
	private HRCardDetail detail;
	private List<HRCardDuty> duty;
	private List<HRCardAppoint> appoint;
	private List<HRCardCareer> career;
	private List<HRCardReward> reward;
	private List<HRCardEdu> edu;
	private List<HRCardLicense> license;
	private List<HRCardLanguage> language;
	private List<HRCardAcademic> academic;
	private List<HRCardFamily> family;
	private List<HRCardMilitary> military;
	private List<HRCardEvaluation> evaluation;
	private List<HRCardAbroadTrip> abroad;
}
