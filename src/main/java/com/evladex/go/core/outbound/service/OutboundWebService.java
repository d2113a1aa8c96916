/*
 * Keeps the admin's outbound definitions and checks them against fixed tables of specs, their
 * events and gateways. Add and edit both pass the incoming model through apply, which checks it
 * before copying it onto the entity. Both then save and return a fresh model built from the saved
 * entity. The class runs reads in a read-only transaction, and each writing method overrides that
 * with its own read-write transaction.
 */
package com.evladex.go.core.outbound.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.outbound.domain.Outbound;
import com.evladex.go.core.outbound.domain.model.OutboundModel;
import com.evladex.go.core.outbound.domain.model.OutboundSimpleModel;
import com.evladex.go.core.outbound.repository.OutboundRepository;

/**
 * Outbound definitions: the specs (kinds of data) whose events may go out, the gateways that
 * carry them (http: a JSON POST to a URL; mail: a mail to an address), and the definitions the
 * system admin keeps.
 */
@Service
@Transactional(readOnly = true)
public class OutboundWebService {

	/** Each spec and its events. */
	static final Map<String, List<String>> SPECS;

	static {
		// A LinkedHashMap keeps insertion order, so getSpecNames lists user, department, company,
		// notice in that order. The wrapper stops changes to the map through SPECS.
		Map<String, List<String>> specs = new LinkedHashMap<>();
		specs.put("user", Arrays.asList("created", "updated", "deleted"));
		specs.put("department", Arrays.asList("created", "updated", "deleted"));
		specs.put("company", Arrays.asList("created", "updated"));
		specs.put("notice", Arrays.asList("created"));
		SPECS = Collections.unmodifiableMap(specs);
	}

	/**
	 * Only these two names pass apply. An http target is checked as a URL, and any other gateway's
	 * target as a mail address.
	 */
	static final List<String> GATEWAYS = Collections.unmodifiableList(Arrays.asList("http", "mail"));

	@Autowired
	private OutboundRepository outboundRepository;

	public List<String> getSpecNames() {
		// A new copy of the keys, so a caller can change it without touching SPECS.
		return new ArrayList<>(SPECS.keySet());
	}

	public List<String> getGatewayNames() {
		// The shared unmodifiable list itself, not a copy.
		return GATEWAYS;
	}

	public List<String> getEventNames(String specName) {
		List<String> events = SPECS.get(specName);
		// An unknown or null spec name raises NotFoundException instead of returning an empty
		// list.
		if (events == null) {
			throw new NotFoundException();
		}
		return events;
	}

	public List<OutboundSimpleModel> getOutbounds() {
		return outboundRepository.findAllByOrderByNameAsc().stream().map(OutboundSimpleModel::new).collect(Collectors.toList());
	}

	/** The definition, or null. */
	public OutboundModel getOutbound(long id) {
		// An unknown id gives null here, while edit and delete throw NotFoundException for it.
		Outbound outbound = outboundRepository.findOne(id);
		return outbound == null ? null : new OutboundModel(outbound);
	}

	@Transactional
	public OutboundModel add(OutboundModel model) {
		Outbound outbound = new Outbound();
		// apply throws on an invalid model before anything is saved.
		apply(outbound, model);
		// The database assigns the id on save (identity strategy), so the returned model carries
		// it. updatedAt stays null until the first edit.
		return new OutboundModel(outboundRepository.save(outbound));
	}

	@Transactional
	public OutboundModel edit(OutboundModel model) {
		// A model with no id counts as not found, so edit never creates a definition.
		Outbound outbound = model.getId() == null ? null : outboundRepository.findOne(model.getId());
		if (outbound == null) {
			throw new NotFoundException();
		}
		apply(outbound, model);
		outbound.setUpdatedAt(new Date());
		return new OutboundModel(outboundRepository.save(outbound));
	}

	@Transactional
	public void deleteOutbound(long id) {
		Outbound outbound = outboundRepository.findOne(id);
		if (outbound == null) {
			throw new NotFoundException();
		}
		outboundRepository.delete(outbound);
	}

	/**
	 * A definition needs a unique name, a known spec with some of its events, a known gateway and
	 * a target it can send to.
	 */
	private void apply(Outbound outbound, OutboundModel model) {
		// Trimmed, so " a " and "a" are the same name. A null name becomes empty and is rejected
		// below.
		String name = model.getName() == null ? "" : model.getName().trim();
		// A found name conflicts unless it is the definition being edited. On add the new entity's
		// id is null, so any match conflicts.
		Outbound sameName = name.isEmpty() ? null : outboundRepository.findByName(name);
		List<String> events = SPECS.get(model.getSpecName());
		String target = model.getTarget() == null ? "" : model.getTarget().trim();
		if (name.isEmpty() || (sameName != null && !sameName.getId().equals(outbound.getId())) || events == null
				|| model.getEventNames() == null || model.getEventNames().isEmpty() || !events.containsAll(model.getEventNames())
				|| !GATEWAYS.contains(model.getGatewayName())
				|| ("http".equals(model.getGatewayName()) ? !target.matches("https?://\\S+") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			throw new InvalidArgumentException();
		}
		outbound.setName(name);
		outbound.setSpecName(model.getSpecName());
		// Duplicates are dropped in first-seen order, so [created, created, updated] is stored as
		// "created,updated".
		outbound.setEventNameList(model.getEventNames().stream().distinct().collect(Collectors.toList()));
		outbound.setGatewayName(model.getGatewayName());
		outbound.setTarget(target);
		outbound.setEnabled(model.isEnabled());
		// A description that StringUtil.isEmpty reports as empty is stored as null. Other
		// descriptions are kept untrimmed.
		outbound.setDescription(StringUtil.isEmpty(model.getDescription()) ? null : model.getDescription());
	}
}
