package com.evladex.go.appr.domain.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's approval masters by kind (as a request, each user by id).
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprMasterListModel {

	private Map<ApprMaster.MasterType, List<SimpleUserModel>> masters = new EnumMap<>(ApprMaster.MasterType.class);
}
