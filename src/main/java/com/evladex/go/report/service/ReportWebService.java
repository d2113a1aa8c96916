/*
 * Handles reports together with their folders, forms, series, comments, favourites and
 * per-department folder lists, for both periodic and occasional reporting. Most public methods
 * first pass the ids through ReportFolderService (getReadableReport, getReadableFolder,
 * getManagedFolder, canManage), which throws when the user may not act, and only then read or
 * change entities. Results are then built with the private to...Model converters, and page() wraps
 * repository pages into PageModel. Entities loaded here are often changed in place within the
 * class-wide transaction rather than saved again. Every change to a report's text, state,
 * attachments or comments ends in indexReport.
 */
package com.evladex.go.report.service;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CommentHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Comment;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SeparableModel;
import com.evladex.go.core.domain.model.SeparatorModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.ReportFavorite;
import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.ReportForm;
import com.evladex.go.report.domain.ReportReadLog;
import com.evladex.go.report.domain.ReportSeparator;
import com.evladex.go.report.domain.ReportSeries;
import com.evladex.go.report.domain.model.ReportDepartmentModel;
import com.evladex.go.report.domain.model.ReportFolderModel;
import com.evladex.go.report.domain.model.ReportFormModel;
import com.evladex.go.report.domain.model.ReportModel;
import com.evladex.go.report.domain.model.ReportSeriesLogModel;
import com.evladex.go.report.domain.model.ReportSeriesModel;
import com.evladex.go.report.exception.InvalidReportFormException;
import com.evladex.go.report.exception.NotFoundReportFolderException;
import com.evladex.go.report.exception.NotFoundReportSeriesException;
import com.evladex.go.report.repository.ReportFavoriteRepository;
import com.evladex.go.report.repository.ReportFolderRepository;
import com.evladex.go.report.repository.ReportFormRepository;
import com.evladex.go.report.repository.ReportReadLogRepository;
import com.evladex.go.report.repository.ReportRepository;
import com.evladex.go.report.repository.ReportSeparatorRepository;
import com.evladex.go.report.repository.ReportSeriesRepository;

/**
 * Reports and their folders, forms, series, comments, favourites and department lists. Who may
 * read or manage what is ReportFolderService's to tell; a report is written by its reporter, in
 * an active folder. Writes keep the report's search index entry current.
 */
@Service
@Transactional
public class ReportWebService {

	/** The owner types of report attachments, report comments and series comments. */
	public static final String ATTACH_OWNER = "REPORT";
	/**
	 * ReportIndexImportService and ReportService look comments and attachments up under these same
	 * keys, so all three classes must keep using these constants.
	 */
	public static final String COMMENT_OWNER = "REPORT";
	/**
	 * Series comments sit under their own owner type, so that a series and a report with the same
	 * numeric id never share comments.
	 */
	public static final String SERIES_COMMENT_OWNER = "REPORT_SERIES";

	@Autowired
	private ReportFolderRepository folderRepository;
	@Autowired
	private ReportSeriesRepository seriesRepository;
	@Autowired
	private ReportRepository reportRepository;
	@Autowired
	private ReportFormRepository formRepository;
	@Autowired
	private ReportFavoriteRepository favoriteRepository;
	@Autowired
	private ReportSeparatorRepository separatorRepository;
	@Autowired
	private ReportReadLogRepository readLogRepository;
	@Autowired
	private ReportFolderService folderService;
	@Autowired
	private ReportFormService formService;
	@Autowired
	private ReportIndexImportService indexImportService;
	@Autowired
	private DeptMemberRepository deptMemberRepository;
	@Autowired
	private DeptWebService deptWebService;
	@Autowired
	private OrgReader orgReader;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CommentHelper commentHelper;
	/**
	 * Methods that take no userId act for the session user and company it gives.
	 */
	@Autowired
	private SessionContext sessionContext;

	/**
	 * Makes the series of the day for each active periodic folder whose repeat rule fires on it and
	 * that has none yet; ParseException for a rule that is no cron expression.
	 */
	@Transactional(rollbackFor = ParseException.class)
	public void createReportBatch(DateTime date) throws ParseException {
		// makeSeriesIfDue decides per folder whether the rule fires on the date and whether a
		// series exists. A checked ParseException would not roll back by default, so rollbackFor
		// makes one bad rule undo the series already made for earlier folders in this loop.
		for (ReportFolder folder : folderRepository.findByStatusAndReportType(ReportFolder.Status.ACTIVE, ReportFolder.ReportType.PERIODIC)) {
			folderService.makeSeriesIfDue(folder, date);
		}
	}

	// ---- forms ----

	/** The forms of the folders of the user's departments whose name holds the keyword. */
	@Transactional(readOnly = true)
	public PageModel<ReportFormModel> getReportDepartmentForms(Long userId, String searchType, String keyword, int page, int offset, String[] orders) {
		return page(formRepository.findDepartmentForms(userId, OrgReader.likePattern(keyword), pageRequest(page, offset, orders)), this::toFormModel);
	}

	/** The company's forms whose name holds the keyword. */
	@Transactional(readOnly = true)
	public PageModel<ReportFormModel> getReportCompanyForms(Long userId, String searchType, String keyword, int page, int offset, String[] orders) {
		// The company comes from the user's own record, so only forms of that company can match.
		return page(formRepository.findByCompanyIdAndTypeAndNameLikeIgnoreCase(folderService.getUser(userId).getCompanyId(), ReportForm.Type.COMPANY,
				OrgReader.likePattern(keyword), pageRequest(page, offset, orders)), this::toFormModel);
	}

	@Transactional(readOnly = true)
	public ReportFormModel getReportForm(Long userId, Long formId) {
		return toFormModel(formService.getReportForm(formId));
	}

	/** Changes a form: a company form by the site admin, a folder's form by its managers. */
	public ReportFormModel updateReportForm(Long userId, Long formId, ReportFormModel model) {
		ReportForm form = formService.getReportForm(formId);
		// A form with no folder is a company form and needs the site admin; otherwise the user
		// must manage the form's folder. For example, a department form of folder 7 may be changed
		// by a manager of 7, even when he is not site admin.
		if (form.getReportFolder() == null ? !sessionContext.isSiteAdmin() : !folderService.canManage(userId, form.getReportFolder())) {
			throw new UnauthorizedException("the form is not the user's to change: " + formId);
		}
		// copy stamps updatedAt, and getPrevReport refuses earlier reports submitted before that
		// moment, so any edit here hides older reports from "previous report".
		copy(model, form);
		return toFormModel(form);
	}

	/** A company form. */
	public ReportFormModel createReportForm(Long userId, ReportFormModel model) {
		if (!sessionContext.isSiteAdmin()) {
			throw new UnauthorizedException("company forms are not the user's to create");
		}
		ReportForm form = new ReportForm();
		// The form belongs to the creator's company; its type is left as the new ReportForm has
		// it.
		form.setCompanyId(folderService.getUser(userId).getCompanyId());
		form.setCreatorId(userId);
		copy(model, form);
		return toFormModel(formRepository.save(form));
	}

	// ---- folders ----

	/** A department's folders for the admin: all, or those of the state statusFilter names. */
	@Transactional(readOnly = true)
	public PageModel<ReportFolderModel> getReportFolders(Long userId, Long deptId, String statusFilter, int page, int offset, String[] orders) {
		deptWebService.getSimpleDeptModel(deptId);
		// When statusFilter gives no status the department's whole list is paged; otherwise the IN
		// query is run with a one-element list and the status.
		ReportFolder.Status status = EnumerationUtil.getNullable(ReportFolder.Status.class, statusFilter);
		Pageable pageable = pageRequest(page, offset, orders);
		return page(status == null ? folderRepository.findByDeptId(deptId, pageable)
				: folderRepository.findByDeptIdInAndStatus(Collections.singletonList(deptId), status, pageable), this::toFolderModel);
	}

	/** Moves folders of the department currentDeptId to transferDeptId, at the end of its list. */
	public void reportFolderTransfer(List<Long> ids, Long currentDeptId, Long transferDeptId) {
		Long userId = sessionContext.getSessionUserId();
		Department target = orgReader.getDept(transferDeptId);
		// The user must head the current department, and the target must be in the session
		// company, so folders never move to another company.
		if (!folderService.isDeptManager(userId, currentDeptId) || !target.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new UnauthorizedException("folders of department " + currentDeptId + " are not the user's to move");
		}
		for (Long id : ids) {
			ReportFolder folder = folderService.getFolder(id);
			// The exception is unchecked (the method declares none), so a stray id rolls back the
			// moves already made in this loop.
			if (!currentDeptId.equals(folder.getDeptId())) {
				throw new NotFoundReportFolderException("report folder " + id + " is not in department " + currentDeptId);
			}
			folder.setDeptId(transferDeptId);
			// The target's current folder count is the next position: a target with 3 folders
			// gives sortOrder 3, after its positions 0 to 2.
			folder.setSortOrder(folderRepository.findByDeptIdOrderBySortOrderAscIdAsc(transferDeptId).size());
		}
	}

	/** The user's departments, each with its active folders he may read. */
	@Transactional(readOnly = true)
	public List<ReportDepartmentModel> getReportByUser(Long userId) {
		List<ReportDepartmentModel> models = new ArrayList<>();
		for (DeptMember member : deptMemberRepository.findLiveByUserId(userId)) {
			// Each live membership gives one department entry, even when none of its folders pass
			// the filter of active and readable.
			models.add(departmentModel(member.getDepartment(), folder -> folder.getStatus() == ReportFolder.Status.ACTIVE && folderService.canRead(userId, folder)));
		}
		return models;
	}

	/** The department's folders of the state, for a member of it. */
	@Transactional(readOnly = true)
	public PageModel<ReportFolderModel> getReportFolder(Long userId, Long deptId, ReportFolder.Status status, int page, int offset, String property,
			String direction) {
		// Either a member or a head of the department may list its folders.
		if (!folderService.isDeptMember(userId, deptId) && !folderService.isDeptManager(userId, deptId)) {
			throw new UnauthorizedException("not a member of department " + deptId);
		}
		// Unlike most list methods here, the sort comes from one property and direction through
		// PageUtil.createPage, not from the orders array.
		return page(folderRepository.findByDeptIdInAndStatus(Collections.singletonList(deptId), status, PageUtil.createPage(page, offset, direction, property)),
				this::toFolderModel);
	}

	/** The folders of the state the user may read. */
	@Transactional(readOnly = true)
	public PageModel<ReportFolderModel> getReportFolder(Long userId, ReportFolder.Status status, int page, int offset, String property, String direction) {
		// findReadable is given the company, the user and the state, and decides which folders he
		// may read.
		return page(folderRepository.findReadable(folderService.getUser(userId).getCompanyId(), userId, status,
				PageUtil.createPage(page, offset, direction, property)), this::toFolderModel);
	}

	@Transactional(readOnly = true)
	public ReportFolderModel getReportFolderInfo(Long userId, Long folderId) {
		// Throws before anything is built when the user may not read the folder.
		ReportFolder folder = folderService.getReadableFolder(userId, folderId);
		ReportFolderModel model = toFolderModel(folder);
		// The folder's form is taken as the one with the highest id; getReportFormByOccasional,
		// updateReportFolder and getPrevReport pick it the same way.
		ReportForm form = formRepository.findFirstByReportFolderIdOrderByIdDesc(folderId);
		model.setForm(form == null ? null : toFormModel(form));
		return model;
	}

	/**
	 * A folder of a department the user belongs to, with its form (the model's form content, else
	 * the content of the company form it names), and, when periodic and due today, today's series.
	 */
	public ReportFolderModel createReportFolder(Long userId, ReportFolderModel model) throws ParseException {
		User user = folderService.getUser(userId);
		Department dept = orgReader.getDept(model.getDeptId());
		// && binds tighter than ||, so this throws when the department is of another company, or
		// when the user is neither its member nor its head.
		if (!dept.getCompanyId().equals(user.getCompanyId()) || !folderService.isDeptMember(userId, dept.getId()) && !folderService.isDeptManager(userId, dept.getId())) {
			throw new UnauthorizedException("not a member of department " + dept.getId());
		}
		ReportFolder folder = new ReportFolder();
		// companyId must be set before copy, since companyUserIds checks reporters and viewers
		// against folder.getCompanyId().
		folder.setCompanyId(user.getCompanyId());
		folder.setDeptId(dept.getId());
		folder.setDepartment(dept);
		folder.setCreatorId(userId);
		// Appended at the end of the department's list: with 4 folders it gets sortOrder 4.
		folder.setSortOrder(folderRepository.findByDeptIdOrderBySortOrderAscIdAsc(dept.getId()).size());
		// copy checks the repeat rule first, so a bad cron rule throws ParseException before the
		// folder is saved.
		copy(model, folder);
		// Saved before the form is made, so the form points to a stored folder with an id.
		folder = folderRepository.save(folder);
		ReportForm form = new ReportForm();
		form.setCompanyId(user.getCompanyId());
		form.setType(ReportForm.Type.DEPARTMENT);
		form.setReportFolder(folder);
		form.setCreatorId(userId);
		form.setName(folder.getName());
		// null when the model brings no form, or one with neither content nor id.
		form.setContent(formContent(model));
		formRepository.save(form);
		// A periodic folder whose rule fires today gets today's series at once rather than at the
		// next batch run.
		folderService.makeSeriesIfDue(folder, DateTime.now());
		// Read back through getReportFolderInfo, so the answer holds the stored folder and its new
		// form.
		return getReportFolderInfo(userId, folder.getId());
	}

	/** Changes a folder (not its department), and its form when the model gives one. */
	public ReportFolderModel updateReportFolder(Long userId, Long folderId, ReportFolderModel model) throws ParseException {
		// Only a manager of the folder may change it; the department is not touched, and moving it
		// is reportFolderTransfer's work.
		ReportFolder folder = folderService.getManagedFolder(userId, folderId);
		// Reporters and viewers are replaced as a whole by the model's lists, not merged.
		copy(model, folder);
		ReportForm form = formRepository.findFirstByReportFolderIdOrderByIdDesc(folderId);
		// The form is changed only when the model gives one and the folder has one; a model form
		// with neither content nor id makes formContent return null and so empties the content.
		if (model.getForm() != null && form != null) {
			form.setContent(formContent(model));
			form.setUpdatedAt(new Date());
		}
		// A rule changed to fire today makes today's series right away, if none exists.
		folderService.makeSeriesIfDue(folder, DateTime.now());
		return getReportFolderInfo(userId, folderId);
	}

	/**
	 * The folders of the state of the departments below those the user heads (deptId "all"), or of
	 * one of them; NotFoundDepartmentException for another.
	 */
	@Transactional(readOnly = true)
	public PageModel<ReportFolderModel> getSubDeptFolder(Long userId, String deptId, ReportFolder.Status status, int page, int offset, String[] orders) {
		Set<Long> deptIds = new HashSet<>();
		for (DeptMember member : deptMemberRepository.findLiveByUserId(userId)) {
			// Only memberships where the user is master count; each adds every department below
			// his own, but not his own.
			if (member.isMaster()) {
				// For example, heading A with children B and C and grandchild D gives {B, C, D}.
				orgReader.getSelfAndDescendants(member.getDepartment()).stream().filter(dept -> !dept.getId().equals(member.getDeptId()))
						.forEach(dept -> deptIds.add(dept.getId()));
			}
		}
		// Any value other than "all" must parse as a number (Long.valueOf throws otherwise) and be
		// in the set.
		if (!"all".equals(deptId)) {
			Long id = Long.valueOf(deptId);
			if (!deptIds.contains(id)) {
				throw new NotFoundDepartmentException("not a department below the user's: " + deptId);
			}
			// Narrows the set to that single department, checked above to be in it.
			deptIds.retainAll(Collections.singleton(id));
		}
		return page(folderRepository.findByDeptIdInAndStatus(deptIds, status, pageRequest(page, offset, orders)), this::toFolderModel);
	}

	@Transactional(readOnly = true)
	public List<ReportFolderModel> getFavoriteFolders() {
		// The favourites' order gives the list order; a favourite whose folder findOne no longer
		// finds is dropped by the null filter.
		return favoriteRepository.findByUserIdOrderBySortOrderAsc(sessionContext.getSessionUserId()).stream().map(favorite -> folderRepository.findOne(favorite.getFolderId()))
				.filter(Objects::nonNull).map(this::toFolderModel).collect(Collectors.toList());
	}

	/** Puts the user's favourites in the order of the models. */
	public void alignFavoriteFolders(List<ReportFolderModel> models) {
		// The list position becomes the sort order: the first model gets 0, the second 1. A folder
		// that is not a favourite makes getFavorite throw, and the whole reordering rolls back.
		for (int i = 0; i < models.size(); i++) {
			getFavorite(models.get(i).getId()).setSortOrder(i);
		}
	}

	/** Adds a folder the user reads to his favourites, at the end. */
	public void addFavorite(Long folderId) {
		Long userId = sessionContext.getSessionUserId();
		// Called for its check only: a folder the user may not read cannot become a favourite.
		folderService.getReadableFolder(userId, folderId);
		// Adding a folder already among the favourites does nothing.
		if (favoriteRepository.findByUserIdAndFolderId(userId, folderId) == null) {
			ReportFavorite favorite = new ReportFavorite();
			favorite.setUserId(userId);
			favorite.setFolderId(folderId);
			// The count of his favourites is the next position, so the new one comes last.
			favorite.setSortOrder(favoriteRepository.findByUserIdOrderBySortOrderAsc(userId).size());
			favoriteRepository.save(favorite);
		}
	}

	public void removeFavorite(Long folderId) {
		// getFavorite throws when the folder is not among the session user's favourites, so
		// nothing is deleted then.
		favoriteRepository.delete(getFavorite(folderId));
	}

	/** A department of the user's company with all its folders and separators, in order. */
	@Transactional(readOnly = true)
	public ReportDepartmentModel getDepartmentFolders(Long deptId) {
		Department dept = orgReader.getDept(deptId);
		// A department of another company is reported as not found.
		if (!dept.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundDepartmentException("department not found: " + deptId);
		}
		// Here no folder is filtered out, whatever its state.
		return departmentModel(dept, folder -> true);
	}

	/**
	 * Orders the department's folders and separators as the models come (a separator without id
	 * is new); its separators not among them are deleted. For the department's heads.
	 */
	public void alignSeparationNodes(Long deptId, List<SeparableModel> models) {
		if (!folderService.isDeptManager(sessionContext.getSessionUserId(), deptId)) {
			throw new UnauthorizedException("not a head of department " + deptId);
		}
		// The department's current separators by id; entries not reused below are deleted at the
		// end.
		Map<Long, ReportSeparator> separators = separatorRepository.findByDeptId(deptId).stream().collect(Collectors.toMap(ReportSeparator::getId, s -> s));
		Set<Long> kept = new HashSet<>();
		for (int i = 0; i < models.size(); i++) {
			SeparableModel model = models.get(i);
			if (model instanceof SeparatorModel) {
				// A model without id makes a new separator; one with an id must be among the
				// department's own, else separators.get gives null and the method throws.
				ReportSeparator separator = model.getId() == null ? new ReportSeparator() : separators.get(model.getId());
				if (separator == null) {
					throw new NotFoundException("separator not in department " + deptId + ": " + model.getId());
				}
				separator.setDeptId(deptId);
				separator.setName(((SeparatorModel) model).getName());
				separator.setSortOrder(i);
				// save gives new separators their id, so they too are kept from the deletion
				// below.
				kept.add(separatorRepository.save(separator).getId());
			} else {
				ReportFolder folder = folderService.getFolder(model.getId());
				if (!deptId.equals(folder.getDeptId())) {
					throw new NotFoundReportFolderException("report folder " + model.getId() + " is not in department " + deptId);
				}
				// Folders and separators share one sequence of positions: models [separator 5,
				// folder 9, new separator] give 0, 1 and 2.
				folder.setSortOrder(i);
			}
		}
		// Separators of the department that the models no longer hold are deleted.
		separators.values().stream().filter(separator -> !kept.contains(separator.getId())).forEach(separatorRepository::delete);
	}

	// ---- reports ----

	/** The user's written reports. */
	@Transactional(readOnly = true)
	public PageModel<ReportModel> getReportByDone(Long userId, int page, int offset, String[] orders) {
		// Only DONE reports count; owed and excused ones are left out.
		return page(reportRepository.findByReporterIdAndStatus(userId, Report.Status.DONE, pageRequest(page, offset, orders)), this::toReportModel);
	}

	/** The reports of the report's series (the report alone when occasional) the user reads, without content. */
	@Transactional(readOnly = true)
	public List<ReportModel> getReportTiny(Long userId, Long reportId) {
		Report report = folderService.getReadableReport(userId, reportId);
		// An occasional report has no series and comes alone; a series report brings the series'
		// reports that readableReports lets the user see.
		List<ReportModel> models = report.getSeriesId() == null ? Collections.singletonList(toReportModel(report))
				: readableReports(userId, seriesRepository.findOne(report.getSeriesId()));
		// The content is dropped on the new models only; the report entities keep theirs.
		models.forEach(model -> model.setContent(null));
		return models;
	}

	/** The written reports of the folder the user reads. */
	@Transactional(readOnly = true)
	public PageModel<ReportModel> getReportByFolder(Long userId, Long folderId, int page, int offset, String[] orders) {
		ReportFolder folder = folderService.getReadableFolder(userId, folderId);
		Pageable pageable = pageRequest(page, offset, orders);
		// readsAll picks between every written report of the folder and only those the user wrote
		// himself.
		return page(folderService.readsAll(userId, folder) ? reportRepository.findByFolderIdAndStatus(folderId, Report.Status.DONE, pageable)
				: reportRepository.findByFolderIdAndStatusAndReporterId(folderId, Report.Status.DONE, userId, pageable), this::toReportModel);
	}

	@Transactional(readOnly = true)
	public List<ReportModel> getReportsBySereis(Long userId, Long seriesId) {
		// getReadableSeries throws for an unknown or unreadable series before any report is read.
		return readableReports(userId, getReadableSeries(userId, seriesId));
	}

	/** A new report of the folder for the user, holding the folder's form. */
	@Transactional(readOnly = true)
	public ReportModel getReportFormByOccasional(Long userId, Long folderId) {
		ReportFolder folder = folderService.getReadableFolder(userId, folderId);
		// The model is not stored; it is only an empty report to fill in, UNDONE and with the
		// content of the folder's form.
		ReportModel model = new ReportModel();
		model.setFolder(toFolderModel(folder));
		model.setReporter(orgReader.toSimpleUser(userId));
		model.setStatus(Report.Status.UNDONE);
		ReportForm form = formRepository.findFirstByReportFolderIdOrderByIdDesc(folderId);
		model.setContent(form == null ? null : form.getContent());
		return model;
	}

	/** A report a reporter of the active occasional folder writes. */
	public ReportModel createOccasionalReport(Long userId, Long folderId, ReportModel model) throws IOException {
		ReportFolder folder = folderService.getReadableFolder(userId, folderId);
		// Reading is not enough to write: the folder must be occasional and the user among its
		// reporters.
		if (folder.getReportType() != ReportFolder.ReportType.OCCASIONAL || !folder.getReporterIds().contains(userId)) {
			throw new UnauthorizedException("not a reporter of the occasional folder " + folderId);
		}
		Report report = new Report();
		report.setFolderId(folderId);
		report.setReporterId(userId);
		// The report is saved first so it has an id for its attachments and index entry. If write
		// then throws for a closed folder, the unchecked exception rolls the new report back.
		return write(folder, reportRepository.save(report), model, userId);
	}

	/** A report the user reads; a series report is logged as read. */
	public ReportModel getReport(Long userId, Long reportId) {
		Report report = folderService.getReadableReport(userId, reportId);
		// Reading a series report adds a read log entry, which is why this method is not
		// read-only.
		logRead(report.getSeriesId(), userId);
		return toReportModel(report);
	}

	/**
	 * The reporter's report of the series before: NotFoundReportSeriesException when there is none
	 * (or the report is occasional), InvalidReportFormException when the folder's form changed
	 * after it was written.
	 */
	@Transactional(readOnly = true)
	public ReportModel getPrevReport(Long userId, Long reportId) {
		Report report = folderService.getReadableReport(userId, reportId);
		// The latest of the reporter's series reports in this folder with a smaller id: for his
		// reports 10, 14 and 21, asking from 21 gives 14. An occasional report never has one.
		Report prev = report.getSeriesId() == null ? null
				: reportRepository.findFirstByFolderIdAndReporterIdAndIdLessThanAndSeriesIdNotNullOrderByIdDesc(report.getFolderId(), report.getReporterId(), reportId);
		if (prev == null) {
			throw new NotFoundReportSeriesException("no report before " + reportId);
		}
		ReportForm form = formRepository.findFirstByReportFolderIdOrderByIdDesc(report.getFolderId());
		// A form changed after the earlier report was submitted would no longer fit its content; a
		// report never submitted skips this check.
		if (form != null && prev.getSubmittedAt() != null && form.getUpdatedAt().after(prev.getSubmittedAt())) {
			throw new InvalidReportFormException("the folder's form changed after report " + prev.getId());
		}
		return toReportModel(prev);
	}

	/** The reporter writes (or rewrites) his report, of an active folder, unless let off. */
	public ReportModel updateReport(Long userId, Long reportId, ReportModel model) throws IOException {
		Report report = folderService.getReadableReport(userId, reportId);
		// Reading another's report is allowed elsewhere, but writing it only by its reporter.
		if (!report.getReporterId().equals(userId)) {
			throw new UnauthorizedException("not the reporter of report " + reportId);
		}
		// A reporter excused by a manager through ReportService.setReporter cannot write the
		// report.
		if (report.getStatus() == Report.Status.EXCLUSION) {
			throw new BadRequestException("the reporter is let off report " + reportId);
		}
		return write(folderService.getFolder(report.getFolderId()), report, model, userId);
	}

	private ReportModel write(ReportFolder folder, Report report, ReportModel model, Long userId) throws IOException {
		// Both new occasional reports and rewrites stop here when the folder is no longer active.
		if (folder.getStatus() != ReportFolder.Status.ACTIVE) {
			throw new BadRequestException("the report folder is closed: " + folder.getId());
		}
		report.setContent(model.getContent());
		report.setStatus(Report.Status.DONE);
		// The first submission time is kept on rewrites while updatedAt moves; getPrevReport
		// compares the form's changes with that first time.
		report.setSubmittedAt(report.getSubmittedAt() == null ? new Date() : report.getSubmittedAt());
		report.setUpdatedAt(new Date());
		// Attachments are stored under the report id, which is why the report must already be
		// saved.
		attachFileHelper.saveAttachFiles(model.getAttaches(), ATTACH_OWNER, report.getId(), userId);
		// Indexed after content and state are set; indexReport sees DONE and writes the entry with
		// the new text.
		indexImportService.indexReport(report);
		return toReportModel(report);
	}

	public AttachFile getReportAttachFile(Long reportId, Long attachId) {
		// Called for its check only: the attachment is given only to a user who reads the report.
		folderService.getReadableReport(sessionContext.getSessionUserId(), reportId);
		return attachFileHelper.getAttachFile(ATTACH_OWNER, reportId, attachId);
	}

	// ---- report comments ----

	public CommentModel addComment(Long userId, Long reportId, CommentModel model) throws IOException {
		Report report = folderService.getReadableReport(userId, reportId);
		CommentModel comment = commentHelper.add(COMMENT_OWNER, reportId, null, userId, model);
		// The index entry holds the comments' text, so each comment change writes the entry anew.
		indexImportService.indexReport(report);
		return comment;
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getComments(Long userId, Long reportId, int page, int offset) {
		folderService.getReadableReport(userId, reportId);
		return commentHelper.getComments(COMMENT_OWNER, reportId, page, offset);
	}

	public CommentModel updateComment(Long userId, Long reportId, Long commentId, CommentModel model) throws IOException {
		Comment comment = reportComment(userId, commentId);
		// The comment must be on the report named in the request, not only on some report the user
		// reads.
		if (!comment.getOwnerId().equals(reportId)) {
			throw new NotFoundException("comment " + commentId + " is not on report " + reportId);
		}
		CommentModel updated = commentHelper.update(comment, userId, model);
		// The report is looked up again by id, since only the comment was loaded.
		indexImportService.indexReport(reportRepository.findOne(reportId));
		return updated;
	}

	public void deleteComment(Long userId, Long commentId) {
		Comment comment = reportComment(userId, commentId);
		commentHelper.delete(comment, userId);
		// The comment's owner id is the report id, checked readable by reportComment.
		indexImportService.indexReport(reportRepository.findOne(comment.getOwnerId()));
	}

	public CommentModel replyComment(Long userId, Long commentId, CommentModel model) throws IOException {
		Comment parent = reportComment(userId, commentId);
		CommentModel reply = commentHelper.reply(parent, userId, model);
		// The reply is on the parent's report, whose entry is written anew with it.
		indexImportService.indexReport(reportRepository.findOne(parent.getOwnerId()));
		return reply;
	}

	public AttachFile getReportCommentAttachFile(Long reportId, Long commentId, Long attachId) {
		Comment comment = reportComment(sessionContext.getSessionUserId(), commentId);
		// Keeps a comment attachment from being fetched under another report's id.
		if (!comment.getOwnerId().equals(reportId)) {
			throw new NotFoundException("comment " + commentId + " is not on report " + reportId);
		}
		return commentHelper.getAttachFile(comment, attachId);
	}

	/** A comment on a report the user reads. */
	private Comment reportComment(Long userId, Long commentId) {
		Comment comment = commentHelper.get(COMMENT_OWNER, commentId);
		// The comment is found first, then its report is checked; so a comment id alone gives
		// access only to comments on reports the user reads.
		folderService.getReadableReport(userId, comment.getOwnerId());
		return comment;
	}

	// ---- series ----

	/** The series with a report the user still owes, each with that report, the first due first. */
	@Transactional(readOnly = true)
	public List<ReportSeriesModel> getReportByUndone(Long userId) {
		// Insertion order is kept, so the series come in the order of their earliest owed report.
		Map<Long, ReportSeriesModel> models = new LinkedHashMap<>();
		// Reports come by closedAt ascending; reports without series (occasional) are skipped
		// below.
		for (Report report : reportRepository.findByReporterIdAndStatusOrderByClosedAtAsc(userId, Report.Status.UNDONE)) {
			if (report.getSeriesId() != null) {
				// The first report of a series creates its model with no reports; each report of
				// it, this one included, is then appended. Owed reports closing on days 3, 5 and 4
				// of series A, B and A give [A with two reports, B].
				models.computeIfAbsent(report.getSeriesId(), id -> toSeriesModel(seriesRepository.findOne(id), Collections.emptyList())).getReports()
						.add(toReportModel(report));
			}
		}
		return new ArrayList<>(models.values());
	}

	/** The reports the user owes by the end of today. */
	@Transactional(readOnly = true)
	public List<ReportModel> getReportByUndoneToday(Long userId, Pageable pageable) {
		// Today's start in the default time zone; the window runs from it to the start of
		// tomorrow.
		DateTime today = DateTime.now().withTimeAtStartOfDay();
		return reportRepository.findByReporterIdAndStatusAndClosedAtBetween(userId, Report.Status.UNDONE, today.toDate(), today.plusDays(1).toDate(), pageable)
				.stream().map(this::toReportModel).collect(Collectors.toList());
	}

	/** The folder with one page of its series, each with the reports the user reads. */
	@Transactional(readOnly = true)
	public ReportSeriesModel getReportSeries(Long userId, Long folderId, int page, int offset, String[] orders) {
		ReportFolder folder = folderService.getReadableFolder(userId, folderId);
		ReportSeriesModel model = new ReportSeriesModel();
		model.setFolder(toFolderModel(folder));
		// Each series on the page gets only the reports the user may see, by readableReports.
		model.setSeries(page(seriesRepository.findByFolderId(folderId, pageRequest(page, offset, orders)),
				series -> toSeriesModel(series, readableReports(userId, series))));
		return model;
	}

	/** A series with the reports the user reads, logged as read. */
	public ReportSeriesModel getReportSeriesInfo(Long userId, Long seriesId) {
		ReportSeries series = getReadableSeries(userId, seriesId);
		// Every call adds a new read entry, so repeated reads show up several times in
		// getReportSeriesLog.
		logRead(seriesId, userId);
		return toSeriesModel(series, readableReports(userId, series));
	}

	/** The series of the series' folder in short, the latest first. */
	@Transactional(readOnly = true)
	public List<ReportSeriesModel> getReportSeriesTiny(Long userId, Long seriesId) {
		// The series given only names the folder; all series of that folder come back, without
		// reports, latest date first.
		return seriesRepository.findByFolderIdOrderBySeriesDateDesc(getReadableSeries(userId, seriesId).getFolderId()).stream()
				.map(series -> toSeriesModel(series, Collections.emptyList())).collect(Collectors.toList());
	}

	/** Who read the series when, newest first. */
	@Transactional(readOnly = true)
	public ActionLogModel getReportSeriesLog(Long userId, Long seriesId, int page, int offset) {
		// Called for its check only, before any log is read.
		getReadableSeries(userId, seriesId);
		ReportSeriesLogModel model = new ReportSeriesLogModel();
		model.setId(seriesId);
		model.setAction("read");
		// No sort is passed; the order is the query's, newest id first.
		model.setLogs(page(readLogRepository.findBySeriesIdOrderByIdDesc(seriesId, new PageRequest(page, offset)), log -> {
			ActionLogModel entry = new ActionLogModel();
			entry.setId(log.getId());
			entry.setActor(orgReader.toSimpleUser(log.getUserId()));
			entry.setAction("read");
			entry.setCreatedAt(log.getCreatedAt());
			return entry;
		}));
		return model;
	}

	public CommentModel addSeriesComment(Long userId, Long seriesId, CommentModel model) throws IOException {
		// Called for its check only: comments go only on series the user reads.
		getReadableSeries(userId, seriesId);
		return commentHelper.add(SERIES_COMMENT_OWNER, seriesId, null, userId, model);
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getSeriesComments(Long userId, Long seriesId, int page, int offset) {
		getReadableSeries(userId, seriesId);
		return commentHelper.getComments(SERIES_COMMENT_OWNER, seriesId, page, offset);
	}

	public CommentModel updateSeriesComment(Long userId, Long seriesId, Long commentId, CommentModel model) throws IOException {
		return commentHelper.update(seriesComment(userId, seriesId, commentId), userId, model);
	}

	public void deleteSeriesComment(Long userId, Long commentId) {
		// The comment is fetched first only to learn its series, which seriesComment then checks
		// for the user.
		Comment comment = commentHelper.get(SERIES_COMMENT_OWNER, commentId);
		commentHelper.delete(seriesComment(userId, comment.getOwnerId(), commentId), userId);
	}

	public CommentModel replySeriesComment(Long userId, Long commentId, CommentModel model) throws IOException {
		// As in deleteSeriesComment, the parent's series is taken from the comment itself.
		Comment parent = commentHelper.get(SERIES_COMMENT_OWNER, commentId);
		return commentHelper.reply(seriesComment(userId, parent.getOwnerId(), commentId), userId, model);
	}

	public AttachFile getSeriesAttachFile(Long seriesId, Long commentId, Long attachId) {
		return commentHelper.getAttachFile(seriesComment(sessionContext.getSessionUserId(), seriesId, commentId), attachId);
	}

	/** A comment on the series, which the user reads. */
	private Comment seriesComment(Long userId, Long seriesId, Long commentId) {
		// The series is checked before the comment, so an unreadable series throws even for a
		// comment on it.
		getReadableSeries(userId, seriesId);
		Comment comment = commentHelper.get(SERIES_COMMENT_OWNER, commentId);
		// Stops a comment of one series from being used under another series' id.
		if (!comment.getOwnerId().equals(seriesId)) {
			throw new NotFoundException("comment " + commentId + " is not on series " + seriesId);
		}
		return comment;
	}

	private ReportSeries getReadableSeries(Long userId, Long seriesId) {
		// A null id gives the same not-found error as an unknown one, without a repository call.
		ReportSeries series = seriesId == null ? null : seriesRepository.findOne(seriesId);
		if (series == null) {
			throw new NotFoundReportSeriesException("report series not found: " + seriesId);
		}
		// Read rights on a series are those on its folder.
		folderService.getReadableFolder(userId, series.getFolderId());
		return series;
	}

	/** The series' reports the user reads: all, or in a private folder his own. */
	private List<ReportModel> readableReports(Long userId, ReportSeries series) {
		// readsAll is asked once per series; the filter then keeps every report, or only those
		// whose reporter is the user.
		boolean all = folderService.readsAll(userId, folderService.getFolder(series.getFolderId()));
		return reportRepository.findBySeriesIdOrderByIdAsc(series.getId()).stream().filter(report -> all || report.getReporterId().equals(userId))
				.map(this::toReportModel).collect(Collectors.toList());
	}

	private void logRead(Long seriesId, Long userId) {
		// Occasional reports have no series, so reading them is not logged.
		if (seriesId != null) {
			ReportReadLog log = new ReportReadLog();
			log.setSeriesId(seriesId);
			log.setUserId(userId);
			readLogRepository.save(log);
		}
	}

	private ReportFavorite getFavorite(Long folderId) {
		// Favourites are always those of the session user, whatever folder is asked.
		ReportFavorite favorite = favoriteRepository.findByUserIdAndFolderId(sessionContext.getSessionUserId(), folderId);
		if (favorite == null) {
			throw new NotFoundReportFolderException("report folder not among the favourites: " + folderId);
		}
		return favorite;
	}

	private ReportDepartmentModel departmentModel(Department dept, java.util.function.Predicate<ReportFolder> filter) {
		ReportDepartmentModel model = new ReportDepartmentModel();
		model.setId(dept.getId());
		model.setName(dept.getName());
		// Folders and separators share one map from model to sort order, so the two kinds are
		// sorted together.
		Map<SeparableModel, Integer> order = new LinkedHashMap<>();
		for (ReportFolder folder : folderRepository.findByDeptIdOrderBySortOrderAscIdAsc(dept.getId())) {
			if (filter.test(folder)) {
				// Folders failing the filter are left out; separators below are always added.
				order.put(toFolderModel(folder), folder.getSortOrder());
			}
		}
		for (ReportSeparator separator : separatorRepository.findByDeptId(dept.getId())) {
			SeparatorModel node = new SeparatorModel();
			node.setId(separator.getId());
			node.setName(separator.getName());
			order.put(node, separator.getSortOrder());
		}
		model.getFolders().addAll(order.keySet());
		// List.sort is stable, so on equal positions folders stay before separators, and folders
		// keep the repository's order: a folder and a separator both at 2 give the folder first.
		model.getFolders().sort(Comparator.comparing(order::get));
		return model;
	}

	private void copy(ReportFolderModel model, ReportFolder folder) throws ParseException {
		if (model.getReportType() == ReportFolder.ReportType.PERIODIC) {
			// Built only to check the rule; the constructor throws ParseException for an invalid
			// cron expression. The check comes before any setter because a checked exception does
			// not roll back by default, so an updated folder stays untouched on a bad rule.
			new CronExpression(model.getRepeatRule());
		}
		folder.setName(model.getName().trim());
		folder.setDescription(model.getDescription());
		folder.setReportType(model.getReportType());
		folder.setRepeatRule(model.getRepeatRule());
		folder.setPrivateFolder(model.isPrivateFolder());
		// Cleared and refilled; a reporter of another company makes companyUserIds throw, which is
		// unchecked and rolls back the whole change.
		folder.getReporterIds().clear();
		folder.getReporterIds().addAll(companyUserIds(model.getReporters(), folder.getCompanyId()));
		folder.getViewerIds().clear();
		folder.getViewerIds().addAll(companyUserIds(model.getViewers(), folder.getCompanyId()));
	}

	/** The ids of the users, each of the company; BadRequestException for another. */
	private List<Long> companyUserIds(List<SimpleUserModel> users, Long companyId) {
		List<Long> ids = new ArrayList<>();
		// Each user is looked up in turn; ids are kept in the given order, duplicates included.
		for (SimpleUserModel user : users) {
			if (!companyId.equals(folderService.getUser(user.getId()).getCompanyId())) {
				throw new BadRequestException("user " + user.getId() + " is not of company " + companyId);
			}
			ids.add(user.getId());
		}
		return ids;
	}

	private static void copy(ReportFormModel model, ReportForm form) {
		form.setName(model.getName().trim());
		form.setDescription(model.getDescription());
		form.setContent(model.getContent());
		// This stamp is what getPrevReport compares with a report's submission time.
		form.setUpdatedAt(new Date());
	}

	/** The content of the model's form: its own, else that of the company form it names. */
	private String formContent(ReportFolderModel model) {
		ReportFormModel form = model.getForm();
		// No form, or a form with neither content nor id, means no content.
		if (form == null || form.getContent() == null && form.getId() == null) {
			return null;
		}
		// Own content wins; else the content of the form with that id is copied. A model form {id
		// 3, no content} takes form 3's content at this moment, and later changes to form 3 do not
		// follow.
		return form.getContent() != null ? form.getContent() : formService.getReportForm(form.getId()).getContent();
	}

	private ReportFolderModel toFolderModel(ReportFolder folder) {
		ReportFolderModel model = new ReportFolderModel();
		model.setId(folder.getId());
		model.setDeptId(folder.getDeptId());
		// The department may not be loaded on the folder; the name is then null.
		model.setDeptName(folder.getDepartment() == null ? null : folder.getDepartment().getName());
		model.setName(folder.getName());
		model.setDescription(folder.getDescription());
		// The state goes out by its enum name.
		model.setStatus(folder.getStatus().name());
		model.setReportType(folder.getReportType());
		model.setRepeatRule(folder.getRepeatRule());
		model.setPrivateFolder(folder.isPrivateFolder());
		// Each reporter and viewer id is resolved to a user summary, one lookup per id.
		folder.getReporterIds().forEach(id -> model.getReporters().add(orgReader.toSimpleUser(id)));
		folder.getViewerIds().forEach(id -> model.getViewers().add(orgReader.toSimpleUser(id)));
		// A folder with no creator gives a null creator.
		model.setCreator(folder.getCreatorId() == null ? null : orgReader.toSimpleUser(folder.getCreatorId()));
		model.setSortOrder(folder.getSortOrder());
		model.setCreatedAt(folder.getCreatedAt());
		model.setClosedAt(folder.getClosedAt());
		return model;
	}

	private ReportFormModel toFormModel(ReportForm form) {
		ReportFormModel model = new ReportFormModel();
		model.setId(form.getId());
		model.setName(form.getName());
		model.setDescription(form.getDescription());
		model.setContent(form.getContent());
		model.setType(form.getType());
		// Only department forms have a folder; company forms leave folder id and name null.
		if (form.getReportFolder() != null) {
			model.setFolderId(form.getReportFolder().getId());
			model.setFolderName(form.getReportFolder().getName());
		}
		model.setCreatedAt(form.getCreatedAt());
		model.setUpdatedAt(form.getUpdatedAt());
		return model;
	}

	private ReportModel toReportModel(Report report) {
		ReportModel model = new ReportModel();
		model.setId(report.getId());
		// Each report gets its own lookup of the folder's short form.
		model.setFolder(shortFolderModel(report.getFolderId()));
		model.setSeriesId(report.getSeriesId());
		// The series date is looked up for each series report; occasional reports have none.
		model.setSeriesDate(report.getSeriesId() == null ? null : seriesRepository.findOne(report.getSeriesId()).getSeriesDate());
		model.setReporter(orgReader.toSimpleUser(report.getReporterId()));
		model.setStatus(report.getStatus());
		model.setContent(report.getContent());
		model.setSubmittedAt(report.getSubmittedAt());
		model.setClosedAt(report.getClosedAt());
		model.setCreatedAt(report.getCreatedAt());
		model.setUpdatedAt(report.getUpdatedAt());
		// The attachments' models are read under the report id, as write stored them.
		model.setAttaches(attachFileHelper.getAttachModels(ATTACH_OWNER, report.getId()));
		return model;
	}

	private ReportSeriesModel toSeriesModel(ReportSeries series, List<ReportModel> reports) {
		ReportSeriesModel model = new ReportSeriesModel();
		model.setId(series.getId());
		model.setFolder(shortFolderModel(series.getFolderId()));
		model.setSeriesDate(series.getSeriesDate());
		// The list given is copied in; callers passing an empty list add reports to getReports()
		// afterwards.
		model.getReports().addAll(reports);
		return model;
	}

	/** The folder's id, name and kind. */
	private ReportFolderModel shortFolderModel(Long folderId) {
		// Gives only id, name and report type, without the reporters, viewers and creator that
		// toFolderModel resolves.
		ReportFolder folder = folderRepository.findOne(folderId);
		ReportFolderModel model = new ReportFolderModel();
		model.setId(folderId);
		model.setName(folder.getName());
		model.setReportType(folder.getReportType());
		return model;
	}

	private static PageRequest pageRequest(int page, int offset, String[] orders) {
		// The page number is Spring's zero-based index, offset is the page size, and orders become
		// the sort through PageUtil.createSortInstance.
		return new PageRequest(page, offset, PageUtil.createSortInstance(orders));
	}

	private static <E, T> PageModel<T> page(Page<E> page, Function<E, T> convert) {
		// The repository page's content is converted element by element; OrgReader.toPageModel
		// makes the PageModel from the page.
		return OrgReader.toPageModel(page, content -> content.stream().map(convert).collect(Collectors.toList()));
	}
}
