package com.evladex.go.core.outbound.domain.model;

import com.evladex.go.core.outbound.domain.Outbound;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An outbound definition in the list: id, name, spec, gateway and whether it is on.
 */
@Getter
@Setter
@NoArgsConstructor
public class OutboundSimpleModel {

	private Long id;
	private String name;
	private String specName;
	private String gatewayName;
	private boolean enabled;

	public OutboundSimpleModel(Outbound outbound) {
		this.id = outbound.getId();
		this.name = outbound.getName();
		this.specName = outbound.getSpecName();
		this.gatewayName = outbound.getGatewayName();
		this.enabled = outbound.isEnabled();
	}
}
