/*
 * Transactional service that lists, creates, renames and deletes a user's own dashboards, and
 * guards the rest of the dashboard code. Creation reads the company's dashboard settings through
 * ConfigWebService; every other change goes through getDashboard, which GadgetWebService also
 * calls to check that the dashboard is the caller's.
 */
package com.evladex.go.dashboard.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.dashboard.domain.Dashboard;
import com.evladex.go.dashboard.domain.model.DashboardConfigModel;
import com.evladex.go.dashboard.domain.model.DashboardModel;
import com.evladex.go.dashboard.exception.DashboardAuthorizationException;
import com.evladex.go.dashboard.exception.NotFoundDashboardException;
import com.evladex.go.dashboard.repository.DashboardRepository;
import com.evladex.go.dashboard.repository.GadgetRepository;

/**
 * The user's dashboards: he makes them, as many as his company's dashboard settings allow, and
 * alone changes them.
 */
@Service
@Transactional
public class DashboardWebService {

	@Autowired private DashboardRepository dashboardRepository;
	@Autowired private GadgetRepository gadgetRepository;
	@Autowired private ConfigWebService configWebService;
	@Autowired private UserService userService;

	@Transactional(readOnly = true)
	public List<DashboardModel> getList(Long actorId) {
		// Only dashboards of owner type USER owned by the caller are listed.
		return dashboardRepository.findByOwnerTypeAndOwnerIdOrderByIdAsc(Dashboard.OwnerType.USER, actorId).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	public DashboardModel create(Long actorId, DashboardModel model) {
		User actor = userService.get(actorId);
		DashboardConfigModel config = configWebService.getDashboardConfig(actor.getCompanyId());
		if (!config.isUserDashboardCreate()) {
			throw new UnauthorizedException("users of the company do not make dashboards");
		}
		// Counts the caller's existing dashboards: with a maximum of 3, a user who has 3 is
		// refused, and a maximum of 0 refuses every creation.
		if (dashboardRepository.findByOwnerTypeAndOwnerIdOrderByIdAsc(Dashboard.OwnerType.USER, actorId).size() >= config.getMaxDashboardCount()) {
			throw new BadRequestException("the user has " + config.getMaxDashboardCount() + " dashboards");
		}
		Dashboard dashboard = new Dashboard();
		dashboard.setCompanyId(actor.getCompanyId());
		dashboard.setOwnerType(Dashboard.OwnerType.USER);
		dashboard.setOwnerId(actorId);
		dashboard.setTitle(model.getTitle());
		return toModel(dashboardRepository.save(dashboard));
	}

	public DashboardModel update(Long actorId, Long dashboardId, DashboardModel model) {
		Dashboard dashboard = getDashboard(actorId, dashboardId);
		if (model.getTitle() != null && !model.getTitle().isEmpty()) {
			// A null or empty title leaves the old one; the managed entity's change is written
			// when the transaction commits, so no save is needed.
			dashboard.setTitle(model.getTitle());
		}
		return toModel(dashboard);
	}

	/** Removes the dashboard with its gadgets. */
	public void delete(Long actorId, Long dashboardId) {
		Dashboard dashboard = getDashboard(actorId, dashboardId);
		// Gadgets go first, so none is left pointing at a removed dashboard.
		gadgetRepository.delete(gadgetRepository.findByDashboardIdOrderByBoxNumberAscBoxOrderAsc(dashboardId));
		dashboardRepository.delete(dashboard);
	}

	/** The user's dashboard: NotFoundDashboardException when there is none, DashboardAuthorizationException when it is another's. */
	public Dashboard getDashboard(Long actorId, Long dashboardId) {
		// A null id is treated like an unknown one, giving the not-found error.
		Dashboard dashboard = dashboardId == null ? null : dashboardRepository.findOne(dashboardId);
		if (dashboard == null) {
			throw new NotFoundDashboardException("dashboard not found: " + dashboardId);
		}
		// actorId must not be null; ownership is only the ownerId match, so any dashboard whose
		// ownerId differs from the caller is refused.
		if (!actorId.equals(dashboard.getOwnerId())) {
			throw new DashboardAuthorizationException("not the user's dashboard: " + dashboardId);
		}
		return dashboard;
	}

	private DashboardModel toModel(Dashboard dashboard) {
		DashboardModel model = new DashboardModel();
		model.setId(dashboard.getId());
		model.setTitle(dashboard.getTitle());
		// ownerType must be set, or name() fails; type becomes for example "USER".
		model.setType(dashboard.getOwnerType().name());
		model.setCreatedAt(dashboard.getCreatedAt());
		return model;
	}
}
