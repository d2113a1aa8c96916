package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's attendance managers: beside the site admins, the users who read every user's
 * attendance and change records.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndManageModel {

	private List<Long> managerIds = new ArrayList<>();
}
