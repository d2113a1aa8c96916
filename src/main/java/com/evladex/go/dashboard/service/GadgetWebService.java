/*
 * Transactional service for the gadgets on a user's dashboards. Every entry point first resolves
 * the dashboard through DashboardWebService.getDashboard, directly or via getGadget, so ownership
 * is checked before any change. Placement goes through place, which rebuilds one box's ordered
 * list and renumbers it; move and delete also renumber the box a gadget left, keeping each box's
 * boxOrder values contiguous from 0. Options are stored as JSON text converted by
 * GadgetSpecWebService.
 */
package com.evladex.go.dashboard.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.dashboard.domain.Dashboard;
import com.evladex.go.dashboard.domain.Gadget;
import com.evladex.go.dashboard.domain.GadgetSpec;
import com.evladex.go.dashboard.domain.model.GadgetModel;
import com.evladex.go.dashboard.exception.InvalidDataException;
import com.evladex.go.dashboard.exception.NotFoundGadgetException;
import com.evladex.go.dashboard.exception.NotFoundGadgetSpecException;
import com.evladex.go.dashboard.repository.GadgetRepository;
import com.evladex.go.dashboard.repository.GadgetSpecRepository;

/**
 * The gadgets of a user's dashboards: added from an available spec into a box at a place, moved
 * between places and boxes, their options changed, removed. The gadgets of a box keep the places
 * 0, 1, 2...
 */
@Service
@Transactional
public class GadgetWebService {

	@Autowired private GadgetRepository gadgetRepository;
	@Autowired private GadgetSpecRepository specRepository;
	@Autowired private DashboardWebService dashboardWebService;
	@Autowired private GadgetSpecWebService specWebService;

	/** The dashboard's gadgets, box by box, each with its spec. */
	@Transactional(readOnly = true)
	public List<GadgetModel> getAccessibleList(Long actorId, Long dashboardId) {
		// Called only for its not-found and ownership checks; the result is unused.
		dashboardWebService.getDashboard(actorId, dashboardId);
		return gadgetRepository.findByDashboardIdOrderByBoxNumberAscBoxOrderAsc(dashboardId).stream().map(this::toModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public GadgetModel get(Long actorId, Long gadgetId) {
		return toModel(getGadget(actorId, gadgetId));
	}

	public GadgetModel create(Long actorId, GadgetModel model) {
		Dashboard dashboard = dashboardWebService.getDashboard(actorId, model.getDashboardId());
		GadgetSpec spec = model.getSpecId() == null ? null : specRepository.findOne(model.getSpecId());
		if (spec == null || !spec.isAvailable()) {
			throw new NotFoundGadgetSpecException("no available gadget spec " + model.getSpecId());
		}
		Gadget gadget = new Gadget();
		gadget.setDashboardId(dashboard.getId());
		gadget.setSpecId(spec.getId());
		// Empty request options fall back to the spec's default options, copied into the gadget's
		// own JSON.
		gadget.setOptions(specWebService.toJson(model.getOptions().isEmpty() ? specWebService.fromJson(spec.getOptions()) : model.getOptions()));
		// Saved before placing; if the saved gadget shows up in the box query, place removes it
		// first, so it is not counted twice.
		place(gadgetRepository.save(gadget), model);
		return toModel(gadget);
	}

	/** Changes the gadget's options (InvalidDataException for another spec). */
	public GadgetModel update(Long actorId, Long gadgetId, GadgetModel model) {
		Gadget gadget = getGadget(actorId, gadgetId);
		if (model.getSpecId() != null && !model.getSpecId().equals(gadget.getSpecId())) {
			throw new InvalidDataException("a gadget keeps its spec");
		}
		// The options are replaced whole; null options are stored as an empty JSON object.
		gadget.setOptions(specWebService.toJson(model.getOptions()));
		return toModel(gadget);
	}

	/** Puts the gadget in model.boxNumber at model.boxOrder (the end for none). */
	public GadgetModel move(Long actorId, Long gadgetId, GadgetModel model) {
		Gadget gadget = getGadget(actorId, gadgetId);
		int from = gadget.getBoxNumber();
		place(gadget, model);
		// Only a move to another box leaves a gap: from box 2 holding places 0, 1, 2, moving the
		// gadget at 1 out leaves 0 and 2, renumbered to 0 and 1.
		if (from != gadget.getBoxNumber()) {
			renumber(gadgetRepository.findByDashboardIdAndBoxNumberOrderByBoxOrderAsc(gadget.getDashboardId(), from));
		}
		return toModel(gadget);
	}

	public void delete(Long actorId, Long gadgetId) {
		Gadget gadget = getGadget(actorId, gadgetId);
		gadgetRepository.delete(gadget);
		List<Gadget> box = gadgetRepository.findByDashboardIdAndBoxNumberOrderByBoxOrderAsc(gadget.getDashboardId(), gadget.getBoxNumber());
		// Drops the deleted gadget from the list if the query still returns it, so the remaining
		// gadgets are renumbered 0, 1, 2...
		box.remove(gadget);
		renumber(box);
	}

	public void deleteInGadgetBoxes(Long actorId, Long dashboardId, Set<Integer> boxNumbers) {
		dashboardWebService.getDashboard(actorId, dashboardId);
		// Whole boxes are emptied, so no remaining box needs renumbering; boxNumbers must not be
		// null.
		gadgetRepository.delete(gadgetRepository.findByDashboardIdOrderByBoxNumberAscBoxOrderAsc(dashboardId).stream()
				.filter(gadget -> boxNumbers.contains(gadget.getBoxNumber())).collect(Collectors.toList()));
	}

	/** Puts the gadget into the box at the place (InvalidArgumentException without a box). */
	private void place(Gadget gadget, GadgetModel model) {
		if (model.getBoxNumber() == null || model.getBoxNumber() < 0) {
			throw new InvalidArgumentException("a gadget needs a box");
		}
		List<Gadget> box = gadgetRepository.findByDashboardIdAndBoxNumberOrderByBoxOrderAsc(gadget.getDashboardId(), model.getBoxNumber());
		// Taking the gadget out first lets a move within the same box reinsert it: in box [A, B,
		// C], moving C to place 0 gives [C, A, B].
		box.remove(gadget);
		// No place means the end; a place is clamped to 0..size, so -5 becomes 0 and 99 after
		// three others becomes 3.
		box.add(model.getBoxOrder() == null ? box.size() : Math.max(0, Math.min(model.getBoxOrder(), box.size())), gadget);
		gadget.setBoxNumber(model.getBoxNumber());
		// Rewrites boxOrder on the managed entities; the changes are written when the transaction
		// commits.
		renumber(box);
	}

	private static void renumber(List<Gadget> box) {
		for (int i = 0; i < box.size(); i++) {
			box.get(i).setBoxOrder(i);
		}
	}

	/** A gadget of the user's dashboard: NotFoundGadgetException when there is none. */
	private Gadget getGadget(Long actorId, Long gadgetId) {
		Gadget gadget = gadgetId == null ? null : gadgetRepository.findOne(gadgetId);
		if (gadget == null) {
			throw new NotFoundGadgetException("gadget not found: " + gadgetId);
		}
		dashboardWebService.getDashboard(actorId, gadget.getDashboardId());
		return gadget;
	}

	private GadgetModel toModel(Gadget gadget) {
		GadgetModel model = new GadgetModel();
		model.setId(gadget.getId());
		model.setDashboardId(gadget.getDashboardId());
		model.setSpecId(gadget.getSpecId());
		model.setBoxNumber(gadget.getBoxNumber());
		model.setBoxOrder(gadget.getBoxOrder());
		model.setOptions(specWebService.fromJson(gadget.getOptions()));
		// The spec is looked up per gadget; a removed spec yields a null spec.
		GadgetSpec spec = specRepository.findOne(gadget.getSpecId());
		model.setSpec(spec == null ? null : specWebService.toModel(spec));
		return model;
	}
}
