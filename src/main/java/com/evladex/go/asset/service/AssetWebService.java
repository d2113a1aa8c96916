/*
 * Serves the web layer's asset, item and reservation calls, each in one transaction. Each public
 * call that takes a user first resolves its entity and the user's rights: keeper rights to change
 * an asset or its items, use rights to read or reserve, and ownership or keeper rights for a
 * reservation. These checks throw before anything changes. Changed entities are written at commit
 * through the persistence context, often without a save call. An overlap check that fails throws
 * an unchecked exception, which rolls back every change of the call. Attribute lists and values
 * are stored as JSON text.
 */
package com.evladex.go.asset.service;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.parameter.Value;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.asset.domain.Asset;
import com.evladex.go.asset.domain.AssetItem;
import com.evladex.go.asset.domain.AssetReservation;
import com.evladex.go.asset.domain.AssetShare;
import com.evladex.go.asset.domain.model.AssetAttributeModel;
import com.evladex.go.asset.domain.model.AssetGuideModel;
import com.evladex.go.asset.domain.model.AssetItemAttributeModel;
import com.evladex.go.asset.domain.model.AssetItemModel;
import com.evladex.go.asset.domain.model.AssetItemTitleModel;
import com.evladex.go.asset.domain.model.AssetListModel;
import com.evladex.go.asset.domain.model.AssetManagableModel;
import com.evladex.go.asset.domain.model.AssetMenuModel;
import com.evladex.go.asset.domain.model.AssetModel;
import com.evladex.go.asset.domain.model.AssetReservationAttributeModel;
import com.evladex.go.asset.domain.model.AssetReservationModel;
import com.evladex.go.asset.domain.model.AssetShareMenuModel;
import com.evladex.go.asset.domain.model.AssetSimpleModel;
import com.evladex.go.asset.domain.model.DailyAssetReservationModel;
import com.evladex.go.asset.domain.model.MyAssetReservationModel;
import com.evladex.go.asset.domain.model.WeeklyAssetReservationModel;
import com.evladex.go.asset.repository.AssetItemRepository;
import com.evladex.go.asset.repository.AssetRepository;
import com.evladex.go.asset.repository.AssetReservationRepository;
import com.evladex.go.asset.repository.AssetShareRepository;
import com.evladex.go.calendar.domain.RecurChange;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.calendar.service.EventService;
import com.evladex.go.calendar.service.EventWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.BooleanModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Assets, their items and the reservations and rentals of the items. The site admin adds assets;
 * he and an asset's managers keep it; its users (all of the company when none are named, and the
 * users of the companies it is shared with) see it and reserve its items. An item is never held
 * twice at overlapping times. A repeating reservation holds the free dates its rule names. The
 * reservations of an asset shown in the calendar are events of the reserver's calendar.
 */
@Service
@Transactional
public class AssetWebService {

	/** The owner type of the assets' attachments. */
	public static final String ATTACH_OWNER = "asset";

	/**
	 * One shared Jackson mapper. It is never reconfigured after construction, so concurrent calls
	 * can share it.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/** A repeating reservation reaches this far at most. */
	private static final long MAX_REPEAT_MILLIS = 366L * 24 * 3600 * 1000;

	/**
	 * Sorts by sortOrder ascending and then by id, so assets with the same sortOrder keep a stable
	 * order.
	 */
	private static final Sort SORT = new Sort("sortOrder", "id");

	@Autowired private AssetRepository assetRepository;
	@Autowired private AssetItemRepository itemRepository;
	@Autowired private AssetReservationRepository reservationRepository;
	@Autowired private AssetShareRepository assetShareRepository;
	@Autowired private CompanyGroupRepository companyGroupRepository;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private MessageSourceHelper messageSourceHelper;
	@Autowired private CalendarWebService calendarWebService;
	@Autowired private EventWebService eventWebService;
	@Autowired private EventService eventService;

	// ---- assets ----

	public AssetModel createAsset(SessionUser user, AssetModel model) {
		// Only a site admin creates assets, and the new asset belongs to the admin's own company.
		if (!user.isSiteAdmin()) {
			throw new UnauthorizedException("only the site admin adds assets");
		}
		Asset asset = new Asset();
		asset.setCompanyId(user.getCompanyId());
		// New assets go last: the sortOrder is the number of assets the company already has, so
		// with three existing the new one gets 3.
		asset.setSortOrder(assetRepository.findByCompanyId(user.getCompanyId(), SORT).size());
		return saveAsset(user, asset, model);
	}

	public AssetModel updateAsset(SessionUser user, Long assetId, AssetModel model) {
		// Only a site admin of the asset's company or a listed manager may update. saveAsset
		// replaces every editable field from the model, including the manager and user sets.
		return saveAsset(user, getManaged(user, assetId), model);
	}

	public AssetGuideModel rebuildAssetGuide(SessionUser user, Long assetId, AssetGuideModel model) {
		// The managed entity is changed in place and written at commit. The reply is read back
		// through the use-rights path.
		getManaged(user, assetId).setGuide(model.getGuide());
		return getAssetGuide(user, assetId);
	}

	public AssetItemAttributeModel rebuildAssetItemAttributes(SessionUser user, Long assetId, AssetItemAttributeModel model) {
		getManaged(user, assetId).setItemAttributes(write(model.getAttributes()));
		return getAssetItemAttributes(user, assetId);
	}

	public AssetReservationAttributeModel rebuildAssetReservationAttributes(SessionUser user, Long assetId, AssetReservationAttributeModel model) {
		// The reply is built from the JSON just stored, so it shows what was saved rather than
		// echoing the input.
		getManaged(user, assetId).setReservationAttributes(write(model.getAttributes()));
		AssetReservationAttributeModel result = new AssetReservationAttributeModel();
		result.setAssetId(assetId);
		result.setAttributes(getAssetReservationAttributes(user, assetId));
		return result;
	}

	/** Deletes the asset with its items, their reservations, its shares and files. */
	public void deleteAsset(SessionUser user, Long assetId) {
		// Rights are checked first. Then everything that refers to the asset is deleted before the
		// asset: reservations (which frees rented items and removes calendar events), items,
		// shares and attachment files.
		Asset asset = getManaged(user, assetId);
		// fromCalendar is false, so a linked calendar event is also deleted once no reservation
		// points at it.
		remove(reservationRepository.findByAssetId(assetId), false);
		itemRepository.delete(itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(assetId));
		assetShareRepository.deleteByAssetId(assetId);
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, assetId);
		assetRepository.delete(asset);
	}

	/**
	 * Managers and users may read. The full model also loads the attachment list.
	 */
	@Transactional(readOnly = true)
	public AssetModel getAsset(SessionUser user, Long assetId) {
		return toModel(getUsable(user, assetId), new AssetModel());
	}

	/** The assets the user reserves whose reservations are shown in the calendar. */
	@Transactional(readOnly = true)
	public List<AssetSimpleModel> getAssetsByRefCalendar(SessionUser user) {
		// Keeps the usable assets that mirror reservations into the calendar, as short models
		// without items.
		return getUsable(user, SORT).stream().filter(Asset::isRefCalendar).map(asset -> toModel(asset, new AssetSimpleModel()))
				.collect(Collectors.toList());
	}

	/** Puts the company's assets in the order of the ids (each of them once). */
	public List<AssetListModel> rebuildSortAssets(SessionUser user, List<Long> ids) {
		if (!user.isSiteAdmin()) {
			throw new UnauthorizedException("only the site admin orders the assets");
		}
		// Reads the company's assets in their current order and passes them to the shared reorder
		// helper, which sets sortOrder through the given setter. The result is returned as list
		// models with item counts.
		return CalendarWebService.reorder(assetRepository.findByCompanyId(user.getCompanyId(), SORT), Asset::getId, Asset::setSortOrder, ids)
				.stream().map(this::toListModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public AssetGuideModel getAssetGuide(SessionUser user, Long assetId) {
		AssetGuideModel model = new AssetGuideModel();
		model.setAssetId(assetId);
		model.setGuide(getUsable(user, assetId).getGuide());
		return model;
	}

	@Transactional(readOnly = true)
	public AssetItemAttributeModel getAssetItemAttributes(SessionUser user, Long assetId) {
		AssetItemAttributeModel model = new AssetItemAttributeModel();
		model.setAssetId(assetId);
		// readAttributes turns a null column into an empty list, so an asset with no attributes
		// defined yet still returns a list.
		model.setAttributes(readAttributes(getUsable(user, assetId).getItemAttributes()));
		return model;
	}

	@Transactional(readOnly = true)
	public List<AssetAttributeModel> getAssetReservationAttributes(SessionUser user, Long assetId) {
		return readAttributes(getUsable(user, assetId).getReservationAttributes());
	}

	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long assetId, Long attachId) {
		AttachFile attach = attachFileHelper.getAttachFile(ATTACH_OWNER, assetId, attachId);
		// A null from the helper becomes a NotFoundException that names both ids.
		if (attach == null) {
			throw new NotFoundException("no attachment " + attachId + " of the asset " + assetId);
		}
		return attach;
	}

	// ---- lists ----

	/** The assets the user reserves (not rents). */
	@Transactional(readOnly = true)
	public List<AssetModel> getReservationAssetsByAcl(SessionUser user) {
		// Rental assets are left out, because their items are taken and returned rather than
		// booked for times.
		return getUsable(user, SORT).stream().filter(asset -> !asset.isRental()).map(asset -> toModel(asset, new AssetModel()))
				.collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<AssetMenuModel> getAssetsAsMenuViaAcl(SessionUser user) {
		// Each usable asset comes with its visible items only.
		return toMenuModels(getUsable(user, SORT), AssetMenuModel::new);
	}

	/** All the company's assets. */
	@Transactional(readOnly = true)
	public List<AssetMenuModel> getAssetsAsMenu(SessionUser user) {
		// No access filter here, unlike getAssetsAsMenuViaAcl: every asset of the user's company
		// is listed.
		return toMenuModels(assetRepository.findByCompanyId(user.getCompanyId(), SORT), AssetMenuModel::new);
	}

	/** The assets the other companies of the company's group share. */
	@Transactional(readOnly = true)
	public List<AssetShareMenuModel> getSharedAssetsAsMenu(Long companyId, Long userId) {
		// A company in no group sees no shared assets.
		CompanyGroup group = companyGroupRepository.findByCompanyId(companyId);
		List<Long> assetIds = group == null ? Collections.emptyList()
				: assetShareRepository.findByCompanyGroupIdOrderByIdAsc(group.getId()).stream().map(AssetShare::getAssetId).collect(Collectors.toList());
		// The IN query is skipped when the group shares nothing.
		List<Asset> assets = assetIds.isEmpty() ? Collections.emptyList() : assetRepository.findByIdIn(assetIds);
		// The asking company's own shared assets are dropped, so only other companies' assets
		// remain, each tagged with its owner company.
		return assets.stream().filter(asset -> !asset.getCompanyId().equals(companyId)).map(asset -> {
			AssetShareMenuModel model = toMenuModel(asset, new AssetShareMenuModel());
			model.setCompanyId(asset.getCompanyId());
			return model;
		}).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<AssetMenuModel> getAssetsAsGadget(SessionUser user, List<Long> ids) {
		// Unknown ids are missing from the result. Assets the user may not use are filtered out
		// without an error.
		return toMenuModels(assetRepository.findByIdIn(ids).stream().filter(asset -> canUse(user.getId(), asset)).collect(Collectors.toList()),
				AssetMenuModel::new);
	}

	@Transactional(readOnly = true)
	public AssetManagableModel getAssetManagable(SessionUser user, Long assetId) {
		AssetManagableModel model = new AssetManagableModel();
		model.setAssetId(assetId);
		// An unknown asset throws. Otherwise a user who cannot keep the asset gets false instead
		// of an exception.
		model.setManagable(canManage(user, getAssetEntity(assetId)));
		return model;
	}

	/** The assets the user reserves, sorted by the property (seq: their order) in the direction. */
	@Transactional(readOnly = true)
	public List<AssetListModel> getAssetsAsListViaAcl(SessionUser user, String property, String direction) {
		// The property and direction go through sort(), so "seq" means the asset order.
		return getUsable(user, sort(property, direction)).stream().map(this::toListModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<AssetListModel> getAssetAsListByCompany(Long companyId, String property, String direction) {
		// Takes a company id directly and applies no user filter.
		return assetRepository.findByCompanyId(companyId, sort(property, direction)).stream().map(this::toListModel).collect(Collectors.toList());
	}

	// ---- items ----

	public AssetItemModel createAssetItem(SessionUser user, Long assetId, AssetItemModel model) {
		getManaged(user, assetId);
		AssetItem item = new AssetItem();
		item.setAssetId(assetId);
		// New items go last: the sortOrder is the asset's current item count, so the fourth item
		// gets 3.
		item.setSortOrder((int) itemRepository.countByAssetId(assetId));
		// copy validates the name and sets visibility and properties. The rent status keeps its
		// AVAILABLE default.
		return toModel(itemRepository.save(copy(model, item)));
	}

	@Transactional(readOnly = true)
	public AssetItemModel getAssetItem(SessionUser user, Long itemId) {
		// Reading needs only use rights on the item's asset.
		return toModel(getItem(user, itemId, false));
	}

	public AssetItemModel updateAssetItem(SessionUser user, Long itemId, AssetItemModel model) {
		// Needs keeper rights. Only the name, visibility and properties change; the sort order and
		// rent status stay.
		return toModel(copy(model, getItem(user, itemId, true)));
	}

	/** Deletes the item with its reservations. */
	public void deleteAssetItem(SessionUser user, Long itemId) {
		AssetItem item = getItem(user, itemId, true);
		// Reservations are removed first, so rental status and calendar events are cleared while
		// the item still exists.
		remove(reservationRepository.findByItemId(itemId), false);
		itemRepository.delete(item);
	}

	@Transactional(readOnly = true)
	public AssetItemTitleModel getAssetItemTitle(SessionUser user, Long itemId) {
		AssetItem item = getItem(user, itemId, false);
		AssetItemTitleModel model = new AssetItemTitleModel();
		model.setAssetId(item.getAssetId());
		model.setAssetName(getAssetEntity(item.getAssetId()).getName());
		model.setItemId(itemId);
		model.setItemName(item.getName());
		return model;
	}

	/** A page of the asset's items in their order (the only sort there is), maybe the visible ones or those named so. */
	@Transactional(readOnly = true)
	public PageModel<AssetItemModel> getAssetItems(SessionUser user, Long assetId, Boolean isVisibleOnly, int page, int offset, String nameKeyword,
			String property, String direction) {
		// Delegates with a null rent status, which matches every item.
		return getAssetItems(user, assetId, isVisibleOnly, null, page, offset, nameKeyword, property, direction);
	}

	/** As getAssetItems, only the items of the rent status when one is given. */
	@Transactional(readOnly = true)
	public PageModel<AssetItemModel> getAssetItems(SessionUser user, Long assetId, Boolean isVisibleOnly, Asset.RentStatus rentStatus, int page,
			int offset, String nameKeyword, String property, String direction) {
		getUsable(user, assetId);
		// All items are loaded and filtered in memory. A null or false isVisibleOnly keeps hidden
		// items, a null rent status or keyword matches all, and the keyword matches any part of
		// the name, ignoring case.
		List<AssetItemModel> items = itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(assetId).stream()
				.filter(item -> !Boolean.TRUE.equals(isVisibleOnly) || item.isVisible())
				.filter(item -> rentStatus == null || item.getRentStatus() == rentStatus)
				.filter(item -> nameKeyword == null || item.getName().toLowerCase().contains(nameKeyword.toLowerCase()))
				.map(this::toModel).collect(Collectors.toList());
		// Pages start at zero, and both ends are clamped to the size. With 25 items and offset 10,
		// page 2 gives subList(20, 25), five items, and page 3 gives subList(25, 25), an empty
		// page rather than an error. The copy detaches the page from the full list.
		return new PageModel<>(new ArrayList<>(items.subList(Math.min(page * offset, items.size()), Math.min((page + 1) * offset, items.size()))),
				new PageInfo(page, offset, items.size()));
	}

	/** Puts the asset's items in the order of the ids (each of them once). */
	public List<AssetItemModel> setAssetItemSeqOrder(Long assetId, List<Long> ids) {
		// Loads the items in their current order and lets the shared reorder helper reassign
		// sortOrder from the ids.
		return CalendarWebService.reorder(itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(assetId), AssetItem::getId, AssetItem::setSortOrder, ids)
				.stream().map(this::toModel).collect(Collectors.toList());
	}

	/** The visible items of the asset that nobody holds between the times. */
	@Transactional(readOnly = true)
	public List<AssetItemModel> getAssetItemsAsAvailability(SessionUser user, Long assetId, Date startTime, Date endTime) {
		// Needs use rights and a start strictly before the end.
		getUsable(user, assetId);
		checkTimes(startTime, endTime);
		// Hidden items are left out. Each item costs one range query, and it counts as free only
		// when nothing overlaps the window; a booking that ends exactly at startTime does not
		// block it.
		return itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(assetId).stream().filter(AssetItem::isVisible)
				.filter(item -> reservationRepository.findInRange(Collections.singletonList(item.getId()), startTime, endTime).isEmpty())
				.map(this::toModel).collect(Collectors.toList());
	}

	// ---- reservations and rentals ----

	/**
	 * Reserves the item for the model's times, or (a rental asset) rents it from now; with
	 * fromCalendar the calendar asks, so no event is made for it.
	 */
	public AssetReservationModel reserveOrRent(SessionUser user, Long assetId, Long itemId, AssetReservationModel model, boolean fromCalendar) {
		// The user must be able to use the asset, and the item must belong to this asset and be
		// visible.
		AssetItem item = getReservable(user, assetId, itemId);
		Asset asset = getAssetEntity(assetId);
		// The fields every reservation shares come from newReservation; the times depend on
		// whether the asset rents or reserves.
		AssetReservation reservation = newReservation(user, item, model);
		if (asset.isRental()) {
			// A rented item cannot be rented again until returnRent or a deletion sets it back to
			// AVAILABLE.
			if (item.getRentStatus() == Asset.RentStatus.RENTED) {
				throw new BadRequestException(messageSourceHelper.getMessage("asset.item.rented"));
			}
			reservation.setType(AssetReservation.Type.RENTAL);
			// A rental starts now, whatever start the model gives. Its end is the expected return
			// and may be null, which leaves it open.
			reservation.setStartTime(new Date());
			reservation.setEndTime(model.getEndTime());
			// The status change is written with the transaction, so it is rolled back too if
			// checkFree throws below.
			item.setRentStatus(Asset.RentStatus.RENTED);
		} else {
			checkTimes(model.getStartTime(), model.getEndTime());
			reservation.setStartTime(model.getStartTime());
			reservation.setEndTime(model.getEndTime());
		}
		// Checked before the save. For an open rental the check reaches the largest Date, so any
		// later reservation of the item counts as a clash.
		checkFree(reservation);
		reservation = reservationRepository.save(reservation);
		// Only timed reservations of calendar-linked assets get an event; rentals never do.
		if (asset.isRefCalendar() && !asset.isRental() && !fromCalendar) {
			linkCalendar(user, asset, item, Collections.singletonList(reservation), null);
		}
		return toModel(reservation, new AssetReservationModel());
	}

	/**
	 * Reserves the item on each date the model's repeat rule names (within a year) from its times
	 * on, the first instance lasting from its start to its end, skipping the dates it is held; the
	 * first reservation made.
	 */
	public AssetReservationModel createLoopReserve(SessionUser user, Long assetId, Long itemId, AssetReservationModel model, boolean fromCalendar) {
		AssetItem item = getReservable(user, assetId, itemId);
		Asset asset = getAssetEntity(assetId);
		// Rental assets are refused before any instance is built.
		if (asset.isRental()) {
			throw new BadRequestException("rentals do not repeat");
		}
		List<AssetReservation> created = new ArrayList<>();
		// getRepeatStarts also validates the model's times and expands the rule from the model's
		// start, reaching at most MAX_REPEAT_MILLIS ahead.
		for (Date start : getRepeatStarts(model.getRecurrence(), model.getStartTime(), model.getEndTime())) {
			AssetReservation reservation = newReservation(user, item, model);
			reservation.setStartTime(start);
			// Every instance keeps the model's duration: a 09:00 to 10:30 model gives each start a
			// 90-minute end.
			reservation.setEndTime(new Date(start.getTime() + model.getEndTime().getTime() - model.getStartTime().getTime()));
			reservation.setRecurrence(model.getRecurrence());
			// Taken dates are skipped, not failed. Instances saved earlier in this loop are
			// visible to isFree, so two instances that overlap each other are never both stored.
			if (isFree(reservation)) {
				reservation = reservationRepository.save(reservation);
				// The first instance must be saved to get its identity id, and then it points to
				// itself. Later ones take that id; the change is written at commit.
				reservation.setGroupId(created.isEmpty() ? reservation.getId() : created.get(0).getId());
				created.add(reservation);
			}
		}
		// The overlap error is raised only when every date is taken.
		if (created.isEmpty()) {
			throw new BadRequestException(messageSourceHelper.getMessage("asset.reservation.overlap"));
		}
		if (asset.isRefCalendar() && !fromCalendar) {
			// One event, carrying the rule, is made for the whole group. Its times come from the
			// first stored instance, which is later than the model's start when that date was
			// taken.
			linkCalendar(user, asset, item, created, model.getRecurrence());
		}
		// Returns the first created instance, which need not fall on the model's start date.
		return toModel(created.get(0), new AssetReservationModel());
	}

	/** The dates (yyyy-MM-dd) the repeat rule names from the times on (within a year) on which the item is free. */
	@Transactional(readOnly = true)
	public List<String> unreservedDates(SessionUser user, Long itemId, String recurrence, Date startTime, Date endTime) {
		// Needs only use rights; getRepeatStarts checks the times.
		getItem(user, itemId, false);
		List<String> dates = new ArrayList<>();
		for (Date start : getRepeatStarts(recurrence, startTime, endTime)) {
			// Runs the same overlap query as isFree, with the model's duration. No reservation is
			// excluded, because nothing is being saved.
			if (reservationRepository.findInRange(Collections.singletonList(itemId), start,
					new Date(start.getTime() + endTime.getTime() - startTime.getTime())).isEmpty()) {
				// Dates are formatted in the server's default zone.
				dates.add(toDay(start).toString());
			}
		}
		return dates;
	}

	/** Moves the repeating reservation (with change after or all, also the others of its repeat) as its times change. */
	public void modifyLoopReserve(SessionUser user, Long reservationId, RecurChange recurChange, AssetReservationModel model) {
		// The caller must be the owner or a keeper, and the times are checked before anything
		// moves.
		AssetReservation reservation = getOwn(user, reservationId);
		checkTimes(model.getStartTime(), model.getEndTime());
		// The shift is the change of start. Moving a 10:00 start to 11:30 adds 90 minutes to each
		// chosen instance, and each then takes the model's new duration.
		long shift = model.getStartTime().getTime() - reservation.getStartTime().getTime();
		long duration = model.getEndTime().getTime() - model.getStartTime().getTime();
		for (AssetReservation each : getRepeated(reservation, recurChange)) {
			each.setStartTime(new Date(each.getStartTime().getTime() + shift));
			// Uses the start just shifted on the line above.
			each.setEndTime(new Date(each.getStartTime().getTime() + duration));
			each.setProperties(write(model.getProperties()));
		}
		// Checked in a second pass, after every chosen instance has moved, so instances of one
		// group are not tested against each other's old times. The queries flush the moves first.
		// One clash rolls back all the moves.
		for (AssetReservation each : getRepeated(reservation, recurChange)) {
			checkFree(each);
		}
	}

	/** Changes the reservation's times (a rental's expected return) and values. */
	public AssetReservationModel modifyReserveOrRent(SessionUser user, Long assetId, Long itemId, Long reservationId, AssetReservationModel model) {
		AssetReservation reservation = getOwn(user, reservationId);
		// A reservation of another item is reported as not found, even to its owner.
		if (!reservation.getItemId().equals(itemId)) {
			throw new NotFoundException("no reservation " + reservationId + " of the item " + itemId);
		}
		// A rental keeps its start, the time it was taken, and only the expected return changes. A
		// reservation needs a valid pair of times.
		if (reservation.getType() == AssetReservation.Type.RESERVATION) {
			checkTimes(model.getStartTime(), model.getEndTime());
			reservation.setStartTime(model.getStartTime());
		}
		reservation.setEndTime(model.getEndTime());
		reservation.setProperties(write(model.getProperties()));
		// Checked after the change; a clash throws and rolls it back.
		checkFree(reservation);
		return toModel(reservation, new AssetReservationModel());
	}

	/** Deletes the user's reservations (a manager's: any of his assets'); the assets they were of. */
	public List<AssetSimpleModel> deleteAssetReservations(SessionUser user, List<Long> ids, boolean fromCalendar) {
		// Every id is resolved and checked before anything is deleted, so one foreign id fails the
		// whole call.
		return remove(ids.stream().map(id -> getOwn(user, id)).collect(Collectors.toList()), fromCalendar);
	}

	/** Deletes reservations of the assets the user keeps, whoever made them. */
	public List<AssetSimpleModel> deleteForceAssetReservations(SessionUser user, List<Long> ids) {
		List<AssetReservation> reservations = ids.stream().map(this::getReservationEntity).collect(Collectors.toList());
		// Keeper rights are checked for every reservation's asset before any deletion.
		reservations.forEach(reservation -> getManaged(user, reservation.getAssetId()));
		return remove(reservations, false);
	}

	/** Deletes the repeating reservation, or with change after or all also the others of its repeat. */
	public void deleteLoopReservations(SessionUser user, Long reservationId, RecurChange recurChange, boolean fromCalendar) {
		// An INSTANCE change or an ungrouped reservation deletes just the one.
		remove(getRepeated(getOwn(user, reservationId), recurChange), fromCalendar);
	}

	@Transactional(readOnly = true)
	public AssetReservationModel getReservation(SessionUser user, Long reservationId) {
		AssetReservation reservation = getReservationEntity(reservationId);
		// Readers need use rights on the reservation's asset.
		getUsable(user, reservation.getAssetId());
		return toModel(reservation, new AssetReservationModel());
	}

	/** The reservation holding the item now; null when it is free. */
	@Transactional(readOnly = true)
	public AssetReservationModel getCurrentReservation(SessionUser user, Long itemId) {
		getItem(user, itemId, false);
		Date now = new Date();
		// A one-millisecond window at now. Whatever overlaps it holds the item, including an open
		// rental; when several do, the earliest start is returned.
		List<AssetReservation> current = reservationRepository.findInRange(Collections.singletonList(itemId), now, new Date(now.getTime() + 1));
		return current.isEmpty() ? null : toModel(current.get(0), new AssetReservationModel());
	}

	/** Gives the rented item back (its renter or a manager of the asset). */
	public AssetReservationModel returnRent(SessionUser user, Long itemId) {
		AssetItem item = getItem(user, itemId, false);
		// The first unreturned rental is taken. getOwn then allows only its renter or a keeper of
		// the asset.
		List<AssetReservation> rentals = reservationRepository.findByItemIdAndTypeAndReturnedAtIsNull(itemId, AssetReservation.Type.RENTAL);
		if (rentals.isEmpty()) {
			throw new NotFoundException("the item is not rented: " + itemId);
		}
		AssetReservation rental = getOwn(user, rentals.get(0).getId());
		rental.setReturnedAt(new Date());
		// The end becomes the return time, so the rental is no longer open and soon drops out of
		// getMyReservations.
		rental.setEndTime(rental.getReturnedAt());
		item.setRentStatus(Asset.RentStatus.AVAILABLE);
		return toModel(rental, new AssetReservationModel());
	}

	/** The item's reservations of the seven days from fromDate. */
	@Transactional(readOnly = true)
	public WeeklyAssetReservationModel getWeeklyReservations(SessionUser user, Long itemId, Date fromDate) {
		getItem(user, itemId, false);
		WeeklyAssetReservationModel model = new WeeklyAssetReservationModel();
		model.setItemId(itemId);
		// Seven days from fromDate's day in the server's zone: the 3rd gives the 3rd through the
		// 9th.
		model.setDays(getDays(itemId, toDay(fromDate), toDay(fromDate).plusDays(7)));
		return model;
	}

	/** The item's reservations of each day of the month from fromDate. */
	@Transactional(readOnly = true)
	public List<DailyAssetReservationModel> getMonthlyReservations(SessionUser user, Long itemId, Date fromDate) {
		getItem(user, itemId, false);
		// The end is exclusive: a fromDate of 15 January gives 15 January to 14 February, 31
		// entries.
		return getDays(itemId, toDay(fromDate), toDay(fromDate).plusMonths(1));
	}

	@Transactional(readOnly = true)
	public DailyAssetReservationModel getDailyReservations(SessionUser user, Long itemId, Date fromDate) {
		getItem(user, itemId, false);
		// The window is exactly one day, so the list always has one entry.
		return getDays(itemId, toDay(fromDate), toDay(fromDate).plusDays(1)).get(0);
	}

	/** The item's reservations between the times (open ends when not given). */
	@Transactional(readOnly = true)
	public List<AssetReservationModel> getReservationsInDuration(SessionUser user, Long itemId, Date startAt, Date endAt) {
		getItem(user, itemId, false);
		// A null start becomes the epoch and a null end the largest Date, so with no bounds every
		// reservation of the item is listed.
		return toModels(reservationRepository.findInRange(Collections.singletonList(itemId), startAt == null ? new Date(0) : startAt,
				endAt == null ? new Date(Long.MAX_VALUE) : endAt), AssetReservationModel::new);
	}

	/** The reservations of all the asset's items on the day of fromDate. */
	@Transactional(readOnly = true)
	public List<AssetReservationModel> getDailyReservationsByAsset(Long userId, Long assetId, Date fromDate) {
		Asset asset = getAssetEntity(assetId);
		// Checks use by user id rather than a session, so callers without a SessionUser can use
		// it.
		if (!canUse(userId, asset)) {
			throw new UnauthorizedException("the asset is not the user's to use: " + assetId);
		}
		List<Long> itemIds = itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(assetId).stream().map(AssetItem::getId).collect(Collectors.toList());
		// Keeps the id list non-empty when the asset has no items.
		itemIds.add(-1L);
		return toModels(reservationRepository.findInRange(itemIds, toDate(toDay(fromDate)), toDate(toDay(fromDate).plusDays(1))),
				AssetReservationModel::new);
	}

	/** The user's reservations and rentals that have not ended. */
	@Transactional(readOnly = true)
	public List<MyAssetReservationModel> getMyReservations(SessionUser user) {
		Date now = new Date();
		// Only the end is compared, so reservations in progress and open rentals are kept.
		return toModels(reservationRepository.findByUserIdOrderByStartTimeAsc(user.getId()).stream()
				.filter(reservation -> reservation.getEndTime() == null || reservation.getEndTime().after(now)).collect(Collectors.toList()),
				MyAssetReservationModel::new);
	}

	/** The user's rentals not given back by the return expected. */
	@Transactional(readOnly = true)
	public List<MyAssetReservationModel> getMyRemnantReservations(SessionUser user) {
		Date now = new Date();
		// Overdue means a rental, not returned, whose expected return has passed. Open rentals
		// with no expected return never appear here.
		return toModels(reservationRepository.findByUserIdOrderByStartTimeAsc(user.getId()).stream()
				.filter(reservation -> reservation.getType() == AssetReservation.Type.RENTAL && reservation.getReturnedAt() == null
						&& reservation.getEndTime() != null && reservation.getEndTime().before(now))
				.collect(Collectors.toList()), MyAssetReservationModel::new);
	}

	/** The user's reservations shown as the calendar event. */
	@Transactional(readOnly = true)
	public List<MyAssetReservationModel> getMyReservationsAsRefCalendar(SessionUser user, String eventId) {
		// Matches the event id stored by linkCalendar.
		return toModels(reservationRepository.findByUserIdAndEventIdOrderByStartTimeAsc(user.getId(), eventId), MyAssetReservationModel::new);
	}

	@Transactional(readOnly = true)
	public BooleanModel isReservationsAsRefCalendar(Long reservationId) {
		// True once the reservation is linked to a calendar event.
		return new BooleanModel(getReservationEntity(reservationId).getEventId() != null);
	}

	/** The reservations of the repeat whose first reservation has the id. */
	@Transactional(readOnly = true)
	public List<MyAssetReservationModel> getGroupReservation(Long reservationGroupId) {
		// A group id is the id of the repeat's first reservation. An ungrouped reservation's own
		// id matches nothing, so it gives an empty list.
		return toModels(reservationRepository.findByGroupIdOrderByStartTimeAsc(reservationGroupId), MyAssetReservationModel::new);
	}

	// ---- rules and conversions ----

	/** The site admin of the asset's company and its managers. */
	private static boolean canManage(SessionUser user, Asset asset) {
		// The company must match first, so a site admin of another company cannot keep the asset.
		return asset.getCompanyId().equals(user.getCompanyId()) && (user.isSiteAdmin() || asset.getManagerIds().contains(user.getId()));
	}

	/** Its managers and users (all of the company when none are named), and the users of the companies it is shared with. */
	private boolean canUse(Long userId, Asset asset) {
		// A user of another company may use the asset only when the user's group includes the
		// asset's company and shares this asset in that group. The asset's user list is not
		// consulted then.
		User user = calendarWebService.getUser(userId);
		if (!asset.getCompanyId().equals(user.getCompanyId())) {
			CompanyGroup group = companyGroupRepository.findByCompanyId(user.getCompanyId());
			return group != null && group.getCompanyIds().contains(asset.getCompanyId())
					&& assetShareRepository.findByCompanyGroupIdAndAssetId(group.getId(), asset.getId()) != null;
		}
		// In the same company an empty user list opens the asset to everyone; listed users,
		// managers and domain admins always pass.
		return asset.getUserIds().isEmpty() || asset.getUserIds().contains(userId) || asset.getManagerIds().contains(userId)
				|| user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN);
	}

	/**
	 * Unlike the single-asset check, this filter does not add canManage, so a site admin sees only
	 * the assets canUse allows. Each asset loads the user again.
	 */
	private List<Asset> getUsable(SessionUser user, Sort sort) {
		return assetRepository.findByCompanyId(user.getCompanyId(), sort).stream().filter(asset -> canUse(user.getId(), asset))
				.collect(Collectors.toList());
	}

	private Asset getUsable(SessionUser user, Long assetId) {
		Asset asset = getAssetEntity(assetId);
		// Keepers pass even when the user list would leave them out.
		if (!canManage(user, asset) && !canUse(user.getId(), asset)) {
			throw new UnauthorizedException("the asset is not the user's to use: " + assetId);
		}
		return asset;
	}

	private Asset getManaged(SessionUser user, Long assetId) {
		Asset asset = getAssetEntity(assetId);
		if (!canManage(user, asset)) {
			throw new UnauthorizedException("the asset is not the user's to keep: " + assetId);
		}
		return asset;
	}

	private Asset getAssetEntity(Long assetId) {
		Asset asset = assetId == null ? null : assetRepository.findOne(assetId);
		if (asset == null) {
			throw new NotFoundException("no asset " + assetId);
		}
		return asset;
	}

	/** The item of an asset the user uses (manage: keeps). */
	private AssetItem getItem(SessionUser user, Long itemId, boolean manage) {
		// A null id is reported as not found, as an unknown one is.
		AssetItem item = itemId == null ? null : itemRepository.findOne(itemId);
		if (item == null) {
			throw new NotFoundException("no asset item " + itemId);
		}
		if (manage) {
			getManaged(user, item.getAssetId());
		} else {
			getUsable(user, item.getAssetId());
		}
		return item;
	}

	private AssetItem getReservable(SessionUser user, Long assetId, Long itemId) {
		AssetItem item = getItem(user, itemId, false);
		// Hidden items and items of another asset both answer not found, so a hidden item cannot
		// be reserved through any asset.
		if (!item.getAssetId().equals(assetId) || !item.isVisible()) {
			throw new NotFoundException("no item " + itemId + " to reserve in the asset " + assetId);
		}
		return item;
	}

	private AssetReservation getReservationEntity(Long reservationId) {
		AssetReservation reservation = reservationId == null ? null : reservationRepository.findOne(reservationId);
		if (reservation == null) {
			throw new NotFoundException("no reservation " + reservationId);
		}
		return reservation;
	}

	/** A reservation of the user, or of an asset he keeps. */
	private AssetReservation getOwn(SessionUser user, Long reservationId) {
		AssetReservation reservation = getReservationEntity(reservationId);
		// The owner is matched by user id; anyone else must keep the reservation's asset.
		if (!reservation.getUserId().equals(user.getId()) && !canManage(user, getAssetEntity(reservation.getAssetId()))) {
			throw new UnauthorizedException("not a reservation of the user: " + reservationId);
		}
		return reservation;
	}

	/** The reservation, or with change after (it and those after it) or all the reservations of its repeat. */
	private List<AssetReservation> getRepeated(AssetReservation reservation, RecurChange recurChange) {
		// An ungrouped reservation, a null change or INSTANCE gives just this reservation, in a
		// mutable list.
		if (reservation.getGroupId() == null || recurChange == null || recurChange == RecurChange.INSTANCE) {
			return new ArrayList<>(Collections.singletonList(reservation));
		}
		return reservationRepository.findByGroupIdOrderByStartTimeAsc(reservation.getGroupId()).stream()
				.filter(each -> recurChange == RecurChange.ALL || !each.getStartTime().before(reservation.getStartTime())).collect(Collectors.toList());
	}

	private AssetReservation newReservation(SessionUser user, AssetItem item, AssetReservationModel model) {
		AssetReservation reservation = new AssetReservation();
		// The company is the reserver's, which differs from the asset's company for a shared
		// asset.
		reservation.setCompanyId(user.getCompanyId());
		reservation.setAssetId(item.getAssetId());
		reservation.setItemId(item.getId());
		reservation.setUserId(user.getId());
		reservation.setProperties(write(model.getProperties()));
		return reservation;
	}

	private boolean isFree(AssetReservation reservation) {
		// A null end searches up to the largest Date. The item is free when every overlapping
		// reservation is this one, so an update does not clash with itself, while an unsaved
		// reservation's null id matches no other.
		return reservationRepository.findInRange(Collections.singletonList(reservation.getItemId()), reservation.getStartTime(),
				reservation.getEndTime() == null ? new Date(Long.MAX_VALUE) : reservation.getEndTime()).stream()
				.allMatch(other -> other.getId().equals(reservation.getId()));
	}

	private void checkFree(AssetReservation reservation) {
		if (!isFree(reservation)) {
			throw new BadRequestException(messageSourceHelper.getMessage("asset.reservation.overlap"));
		}
	}

	private static void checkTimes(Date startTime, Date endTime) {
		// Zero-length and reversed times are refused: 10:00 to 10:00 fails.
		if (startTime == null || endTime == null || !endTime.after(startTime)) {
			throw new BadRequestException("a reservation needs a start and an end after it");
		}
	}

	private List<Date> getRepeatStarts(String recurrence, Date startTime, Date endTime) {
		checkTimes(startTime, endTime);
		// Uses ical4j's Recur.getDates, with the start as both seed and period start and the
		// period ending 366 days later. Each result is turned into a plain Date.
		return eventService.getRecur(recurrence).getDates(new DateTime(startTime), new DateTime(startTime),
				new DateTime(startTime.getTime() + MAX_REPEAT_MILLIS), Value.DATE_TIME).stream().map(date -> new Date(date.getTime()))
				.collect(Collectors.toList());
	}

	/** Deletes the reservations (a rental's item is free again) and the events no reservation is shown as any more. */
	private List<AssetSimpleModel> remove(List<AssetReservation> reservations, boolean fromCalendar) {
		for (AssetReservation reservation : reservations) {
			// Only an unreturned rental frees its item; a returned one has already done so.
			if (reservation.getType() == AssetReservation.Type.RENTAL && reservation.getReturnedAt() == null) {
				itemRepository.findOne(reservation.getItemId()).setRentStatus(Asset.RentStatus.AVAILABLE);
			}
			// Deleted before the event check, so the query no longer counts this reservation. The
			// last reservation of a group removes the shared event.
			reservationRepository.delete(reservation);
			if (!fromCalendar && reservation.getEventId() != null && reservationRepository.findByEventId(reservation.getEventId()).isEmpty()) {
				try {
					// Deleted as the reserving user, in the calendar stored on the reservation.
					eventWebService.delete(reservation.getUserId(), reservation.getCalendarId(), reservation.getEventId(), null);
				} catch (NotFoundException e) {
					// the user deleted the event already
				}
			}
		}
		// One entry for each distinct asset, in the order first seen.
		return reservations.stream().map(AssetReservation::getAssetId).distinct()
				.map(assetId -> toModel(getAssetEntity(assetId), new AssetSimpleModel())).collect(Collectors.toList());
	}

	/** Shows the reservations (of one repeat when the rule is given) as an event of the user's default calendar. */
	private void linkCalendar(SessionUser user, Asset asset, AssetItem item, List<AssetReservation> reservations, String recurrence) {
		EventModel event = new EventModel();
		// The summary is the asset name, a dash and the item name, e.g. "Cars - Van 2".
		event.setSummary(asset.getName() + " - " + item.getName());
		event.setStartTime(reservations.get(0).getStartTime());
		event.setEndTime(reservations.get(0).getEndTime());
		event.setRecurrence(recurrence);
		// The event is created for the reserving user, and the returned model gives its id and
		// calendar.
		EventModel created = eventWebService.create(user.getId(), event);
		for (AssetReservation reservation : reservations) {
			// Every reservation gets the same event and calendar ids, which remove uses to delete
			// the event once the last of them goes.
			reservation.setEventId(created.getId());
			reservation.setCalendarId(created.getCalendarId());
		}
	}

	private List<DailyAssetReservationModel> getDays(Long itemId, LocalDate first, LocalDate end) {
		// One query covers the whole span; the days are split in memory.
		List<AssetReservation> reservations = reservationRepository.findInRange(Collections.singletonList(itemId), toDate(first), toDate(end));
		List<DailyAssetReservationModel> days = new ArrayList<>();
		// The end is exclusive: with the 3rd and the 10th, seven days are built.
		for (LocalDate day = first; day.isBefore(end); day = day.plusDays(1)) {
			Date dayStart = toDate(day);
			Date dayEnd = toDate(day.plusDays(1));
			DailyAssetReservationModel daily = new DailyAssetReservationModel();
			daily.setDate(day.toString());
			// A reservation that runs past midnight appears on both days, and an open rental
			// appears on every day from its start.
			daily.setReservations(toModels(reservations.stream().filter(reservation -> reservation.getStartTime().before(dayEnd)
					&& (reservation.getEndTime() == null || reservation.getEndTime().after(dayStart))).collect(Collectors.toList()),
					AssetReservationModel::new));
			days.add(daily);
		}
		return days;
	}

	private static LocalDate toDay(Date date) {
		// Uses the server's default zone, so day boundaries follow the server's zone.
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static Date toDate(LocalDate day) {
		// Delegates to EventWebService, so these day starts come from the calendar's conversion.
		return EventWebService.toDate(day);
	}

	private static Sort sort(String property, String direction) {
		// A null or unknown direction becomes ascending. "seq" means sortOrder, and any other
		// value is used as the entity property name.
		Sort.Direction sortDirection = Sort.Direction.fromStringOrNull(direction);
		return new Sort(sortDirection == null ? Sort.Direction.ASC : sortDirection, "seq".equals(property) ? "sortOrder" : property);
	}

	private AssetModel saveAsset(SessionUser user, Asset asset, AssetModel model) {
		// Blank names are refused, and the name is stored trimmed.
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new BadRequestException("an asset needs a name");
		}
		asset.setName(model.getName().trim());
		asset.setDescription(model.getDescription());
		asset.setRental(model.isRental());
		asset.setRefCalendar(model.isRefCalendar());
		// The manager and user sets are replaced wholesale; an empty user set opens the asset to
		// the whole company.
		asset.setManagerIds(model.getManagerIds());
		asset.setUserIds(model.getUserIds());
		asset.setUpdatedAt(new Date());
		// Saved before the files, so a new asset has the id that the attachments are keyed by.
		asset = assetRepository.save(asset);
		try {
			for (AttachModel attach : model.getAttaches()) {
				// Only entries with a temp path are new uploads. Entries without one are skipped,
				// and existing attachments are kept.
				if (attach.getPath() != null) {
					attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(), ATTACH_OWNER,
							asset.getId(), user.getId());
				}
			}
		} catch (IOException e) {
			// The IOException becomes a bad request, and the transaction is rolled back, including
			// the asset save above.
			throw new BadRequestException("the file could not be kept: " + e.getMessage());
		}
		return toModel(asset, new AssetModel());
	}

	private static AssetItem copy(AssetItemModel model, AssetItem item) {
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new BadRequestException("an item needs a name");
		}
		item.setName(model.getName().trim());
		item.setVisible(model.isVisible());
		// A null properties map stores null, which reads back as an empty map.
		item.setProperties(write(model.getProperties()));
		return item;
	}

	private <T extends AssetSimpleModel> T toModel(Asset asset, T model) {
		model.setId(asset.getId());
		model.setName(asset.getName());
		model.setRental(asset.isRental());
		model.setRefCalendar(asset.isRefCalendar());
		// Only the full model gets the description, order, people and attachments; list and menu
		// models add their own fields.
		if (model instanceof AssetModel) {
			AssetModel full = (AssetModel) model;
			full.setDescription(asset.getDescription());
			full.setSortOrder(asset.getSortOrder());
			full.setManagerIds(asset.getManagerIds());
			full.setUserIds(asset.getUserIds());
			full.setAttaches(attachFileHelper.getAttachModels(ATTACH_OWNER, asset.getId()));
		}
		return model;
	}

	private AssetListModel toListModel(Asset asset) {
		AssetListModel model = toModel(asset, new AssetListModel());
		model.setDescription(asset.getDescription());
		model.setSortOrder(asset.getSortOrder());
		// One count query per asset.
		model.setItemCount((int) itemRepository.countByAssetId(asset.getId()));
		return model;
	}

	private <T extends AssetMenuModel> T toMenuModel(Asset asset, T model) {
		toModel(asset, model);
		// Hidden items are left out of menus and gadgets.
		itemRepository.findByAssetIdOrderBySortOrderAscIdAsc(asset.getId()).stream().filter(AssetItem::isVisible)
				.forEach(item -> model.getItems().add(toModel(item)));
		return model;
	}

	private <T extends AssetMenuModel> List<T> toMenuModels(List<Asset> assets, Supplier<T> model) {
		// The supplier gives each asset a fresh model of the wanted type, either a menu or a
		// shared menu.
		return assets.stream().map(asset -> toMenuModel(asset, model.get())).collect(Collectors.toList());
	}

	private AssetItemModel toModel(AssetItem item) {
		AssetItemModel model = new AssetItemModel();
		model.setId(item.getId());
		model.setAssetId(item.getAssetId());
		model.setName(item.getName());
		model.setSortOrder(item.getSortOrder());
		model.setVisible(item.isVisible());
		// The enum's name, AVAILABLE or RENTED.
		model.setRentStatus(item.getRentStatus().name());
		model.setProperties(readProperties(item.getProperties()));
		return model;
	}

	private <T extends AssetReservationModel> T toModel(AssetReservation reservation, T model) {
		model.setId(reservation.getId());
		model.setAssetId(reservation.getAssetId());
		model.setItemId(reservation.getItemId());
		// The user is turned into a model by the calendar service.
		model.setUser(calendarWebService.toUserModel(reservation.getUserId()));
		model.setType(reservation.getType().name());
		model.setStartTime(reservation.getStartTime());
		model.setEndTime(reservation.getEndTime());
		model.setReturnedAt(reservation.getReturnedAt());
		model.setGroupId(reservation.getGroupId());
		model.setRecurrence(reservation.getRecurrence());
		model.setEventId(reservation.getEventId());
		model.setProperties(readProperties(reservation.getProperties()));
		// The "my" models also get names. An unknown item gives a null name, but an unknown asset
		// throws NotFoundException.
		if (model instanceof MyAssetReservationModel) {
			AssetItem item = itemRepository.findOne(reservation.getItemId());
			((MyAssetReservationModel) model).setAssetName(getAssetEntity(reservation.getAssetId()).getName());
			((MyAssetReservationModel) model).setItemName(item == null ? null : item.getName());
		}
		return model;
	}

	private <T extends AssetReservationModel> List<T> toModels(List<AssetReservation> reservations, Supplier<T> model) {
		return reservations.stream().map(reservation -> toModel(reservation, model.get())).collect(Collectors.toList());
	}

	private static String write(Object value) {
		try {
			// Null stays null in the column; any other value is written as JSON text.
			return value == null ? null : JSON.writeValueAsString(value);
		} catch (IOException e) {
			throw new BadRequestException("not kept as JSON: " + e.getMessage());
		}
	}

	private static List<AssetAttributeModel> readAttributes(String json) {
		// The anonymous TypeReference subclass hands the generic list type to Jackson.
		return read(json, new TypeReference<List<AssetAttributeModel>>() { }, ArrayList::new);
	}

	private static Map<String, String> readProperties(String json) {
		return read(json, new TypeReference<Map<String, String>>() { }, HashMap::new);
	}

	private static <T> T read(String json, TypeReference<T> type, Supplier<T> empty) {
		try {
			// A null column gives a fresh empty value. The stored text "null" reads as null, and
			// requireNonNull then throws NullPointerException.
			return json == null ? empty.get() : Objects.requireNonNull(JSON.<T>readValue(json, type));
		} catch (IOException e) {
			// Unreadable stored JSON is treated as a server-side state error, while bad input to
			// write is a bad request.
			throw new IllegalStateException("stored JSON not read: " + json, e);
		}
	}
}
