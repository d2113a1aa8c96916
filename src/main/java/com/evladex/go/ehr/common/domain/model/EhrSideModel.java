package com.evladex.go.ehr.common.domain.model;

import com.evladex.go.ehr.attnd.domain.model.AttndRecordDetailModel;
import com.evladex.go.ehr.timeline.model.TimelineInfoModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The HR side: the menus on, and the user's day of each attendance kind that is on.
 */
@Getter
@Setter
@NoArgsConstructor
public class EhrSideModel {

	private EhrMenuActiveModel menu;

	private AttndRecordDetailModel attnd;

	private TimelineInfoModel timeline;
}
