/*
 * Carries an outbound definition to and from the service. The entity constructor copies each
 * stored field and turns the comma-separated event names into a list.
 */
package com.evladex.go.core.outbound.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.outbound.domain.Outbound;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An outbound definition: the spec and its events that go out, the gateway and its target.
 */
@Getter
@Setter
@NoArgsConstructor
public class OutboundModel {

	private Long id;
	private String name;
	private String specName;
	/**
	 * Starts empty, so a model made with the no-argument constructor has no null events. apply in
	 * the service still rejects a null or empty list.
	 */
	private List<String> eventNames = new ArrayList<>();
	private String gatewayName;
	private String target;
	private boolean enabled = true;
	private String description;
	private Date createdAt;
	private Date updatedAt;

	public OutboundModel(Outbound outbound) {
		this.id = outbound.getId();
		this.name = outbound.getName();
		this.specName = outbound.getSpecName();
		// The stored "created,updated" becomes ["created", "updated"], and no stored names give an
		// empty list. The list comes from Arrays.asList, so adding to or removing from it throws.
		this.eventNames = outbound.getEventNameList();
		this.gatewayName = outbound.getGatewayName();
		this.target = outbound.getTarget();
		this.enabled = outbound.isEnabled();
		this.description = outbound.getDescription();
		this.createdAt = outbound.getCreatedAt();
		this.updatedAt = outbound.getUpdatedAt();
	}
}
