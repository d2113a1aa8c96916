package com.evladex.go.doas.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Switches a company's channel service (notifications from add-on channels) on or off.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChannelServiceModel {

	private Long companyId;

	private Boolean onOff;
}
