package com.evladex.go.ehr.attnd.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the attendance app needs: the hours, the address check, the statuses, and whether positions are recorded.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AttndExtensiveConfigModel {

	private AttndBasicConfigModel basic;
	private AttndIpConfigModel ip;
	private List<AttndCompanyStatusModel> statuses;
	private boolean recordGps;
}
