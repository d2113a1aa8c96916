package com.evladex.go.ehr.welfare.domain.model;

import com.evladex.go.core.domain.model.IdsModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The points to add to each of the welfares (by id).
 */
@Getter
@Setter
@NoArgsConstructor
public class WelfareIdsModel {

	private IdsModel welfare;

	private double additionPoint;
}
