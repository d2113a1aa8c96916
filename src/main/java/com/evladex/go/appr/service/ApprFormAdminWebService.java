/*
 * Manages a company's forms and form folders for the admin screens. Lookups by id go through form
 * and folder, which fail for unknown ids and for records of a company other than the acting
 * user's. Lists are built by forms, which filters the company's forms, orders them by their place
 * in the folder tree through pathSeq strings and maps each with a given function. page then sorts
 * and slices such lists in memory. Creating a form or folder appends it after the highest
 * sortOrder, and reordering or moving rewrites sortOrder as 0, 1, 2 within one folder or parent.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprFormFolder;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.ApprActivityGroupModel;
import com.evladex.go.appr.domain.model.ApprFormFolderModel;
import com.evladex.go.appr.domain.model.ApprFormIntegrationModel;
import com.evladex.go.appr.domain.model.ApprFormModel;
import com.evladex.go.appr.domain.model.ApprFormModelForDetail;
import com.evladex.go.appr.domain.model.ApprFormModelForSimple;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.exception.ApprFolderDeleteException;
import com.evladex.go.appr.exception.ApprFormArgumentException;
import com.evladex.go.appr.exception.ApprFormAuthException;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.repository.ApprFormFolderRepository;
import com.evladex.go.appr.repository.FavoriteFormRepository;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.core.domain.JdbcTemplateConfig;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.repository.JdbcTemplateConfigRepository;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.session.SessionContext;

/**
 * The admin's approval forms and form folders of his company: forms with their template, default
 * line and receiving departments, in folders, in order.
 */
@Service
@Transactional
public class ApprFormAdminWebService {

	public static final String NODE_FOLDER = "folder";
	public static final String NODE_FORM = "form";

	@Autowired private FormRepository formRepository;
	@Autowired private ApprFormFolderRepository folderRepository;
	@Autowired private FavoriteFormRepository favoriteFormRepository;
	@Autowired private JdbcTemplateConfigRepository jdbcTemplateConfigRepository;
	@Autowired private DocumentService documentService;
	@Autowired private SessionContext sessionContext;

	public List<ApprFormModelForSimple> getFormList(Long userId, Long folderId) {
		// Checks that the folder exists and belongs to the user's company before listing; a null
		// folder id fails there.
		folder(userId, folderId);
		return forms(documentService.user(userId).getCompanyId(), f -> folderId.equals(f.getFolderId()), this::toSimple);
	}

	public PageModel<ApprFormModelForSimple> getAllFormPage(Long userId, Long companyId, Pageable pageable) {
		// Every form of the company passes the filter; page then sorts and slices the tree-ordered
		// list.
		return page(forms(companyId, f -> true, this::toSimple), pageable);
	}

	/** The forms in a state (all of them for "all"). */
	public List<ApprFormModelForSimple> getAllFormListByState(Long userId, Long companyId, String state) {
		// "all" in any case matches every form; otherwise the state comparison ignores case.
		return forms(companyId, f -> "all".equalsIgnoreCase(state) || f.getState().equalsIgnoreCase(state), this::toSimple);
	}

	public List<ApprFormModel> getAllFormCoreListByState(Long userId, Long companyId, String state) {
		// Copies into a list of the base model type; the elements are still the simple models.
		return new ArrayList<>(getAllFormListByState(userId, companyId, state));
	}

	/** The forms whose name and creator's name hold the words given, of the state and integration given (all when empty). */
	public PageModel<ApprFormModelForDetail> getAllFormList(Long userId, Long companyId, String name, String state, String creatorName,
			String isIntegrationActive, Pageable pageable) {
		// name, state, creatorName and isIntegrationActive must not be null, since each is tested
		// with isEmpty. An integration value other than "true" in any case counts as false.
		List<ApprFormModelForDetail> forms = forms(companyId, f -> contains(f.getName(), name) && (state.isEmpty() || state.equalsIgnoreCase(f.getState()))
				&& (isIntegrationActive.isEmpty() || Boolean.parseBoolean(isIntegrationActive) == f.isIntegrationActive()), this::toDetail);
		// The creator filter runs after mapping because the creator's name exists only on the
		// detail model.
		return page(forms.stream().filter(f -> contains(f.getCreatorName(), creatorName)).collect(Collectors.toList()), pageable);
	}

	private static boolean contains(String text, String word) {
		// A case-insensitive substring test; an empty word matches everything, including a null
		// text.
		return word.isEmpty() || (text != null && text.toLowerCase().contains(word.toLowerCase()));
	}

	public PageModel<ApprFormModelForDetail> updateAllForm(Long userId, Long companyId, List<ApprFormModelForDetail> list, String name,
			String state, String creatorName, String isIntegrationActive, Pageable pageable) {
		// Each form is checked and updated in turn, then the list is read back with the same
		// filters and page.
		list.forEach(form -> updateForm(userId, companyId, form));
		return getAllFormList(userId, companyId, name, state, creatorName, isIntegrationActive, pageable);
	}

	/** The session company's forms an outside system fills. */
	public List<ApprFormIntegrationModel> getIntegrationList() {
		return forms(sessionContext.getSessionCompanyId(), Form::isIntegrationActive, f -> {
			ApprFormIntegrationModel model = new ApprFormIntegrationModel();
			model.setFormId(f.getId());
			model.setFormName(f.getName());
			model.setFormCode(f.getCode());
			model.setIntegrationName(f.getIntegrationName());
			return model;
		});
	}

	/** The outside databases integrations may read. */
	public List<String> getIntegrationDataSourceList() {
		// Lists the name of every configured data source.
		return jdbcTemplateConfigRepository.findAll().stream().map(JdbcTemplateConfig::getName).collect(Collectors.toList());
	}

	public ApprFormModelForDetail createForm(Long userId, Long companyId, ApprFormModelForDetail model) {
		// folder fails for a null or foreign folder id before anything is built.
		ApprFormFolder folder = folder(userId, model.getFolderId());
		Form form = new Form();
		form.setCompanyId(companyId);
		form.setFolderId(folder.getId());
		// A new form goes after the folder's highest sortOrder: an empty folder gives 0, and
		// orders 0, 1, 2 give 3.
		form.setSortOrder(formRepository.findByFolderIdOrderBySortOrderAsc(folder.getId()).stream().mapToInt(Form::getSortOrder).max().orElse(-1) + 1);
		form.setCreatorId(userId);
		apply(form, model);
		return toDetail(formRepository.save(form));
	}

	public ApprFormModelForDetail updateForm(Long userId, Long companyId, ApprFormModelForDetail model) {
		Form form = form(userId, model.getId());
		// Changes are applied to the loaded form; no repository save is called here.
		apply(form, model);
		return toDetail(form);
	}

	private void apply(Form form, ApprFormModelForDetail model) {
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new ApprFormArgumentException("name is required");
		}
		// The line length is checked before any field is set, so a line that is too long leaves
		// the form unchanged. The length is the size of the flattened activity groups.
		documentService.checkLineLength(form.getCompanyId(), DocumentService.flatten(model.getActivityGroups()).size());
		form.setName(model.getName().trim());
		form.setCode(model.getCode());
		// A null state keeps the form's current state.
		form.setState(model.getState() == null ? form.getState() : model.getState());
		form.setContent(model.getContent());
		form.setDescription(model.getDescription());
		// The line and receivers are stored as JSON strings, which toDetail parses back.
		form.setActivityGroups(DocumentService.toJson(model.getActivityGroups()));
		form.setReceivers(DocumentService.toJson(model.getReceivers()));
		form.setIntegrationActive(model.isIntegrationActive());
		form.setIntegrationName(model.getIntegrationName());
		form.setUpdatedAt(new Date());
	}

	/** Orders the folder's forms as the ids (all of them) say. */
	public List<ApprFormModelForSimple> updateFormsOrder(Long userId, Long folderId, List<Long> ids) {
		folder(userId, folderId);
		List<Form> forms = formRepository.findByFolderIdOrderBySortOrderAsc(folderId);
		// The ids must be exactly the folder's forms with no duplicates, or nothing changes.
		if (ids == null || ids.size() != forms.size() || !new HashSet<>(ids).equals(forms.stream().map(Form::getId).collect(Collectors.toSet()))) {
			throw new InvalidReorderArgumentException("the ids are not the forms of folder " + folderId);
		}
		// Each form takes its index in ids: ids [12, 5, 8] give form 12 order 0, form 5 order 1
		// and form 8 order 2.
		forms.forEach(f -> f.setSortOrder(ids.indexOf(f.getId())));
		return getFormList(userId, folderId);
	}

	/** Moves the form to the folder model.folderId, at model.sortOrder there. */
	public ApprFormModelForDetail moveForm(Long userId, Long companyId, ApprFormModelForDetail model) {
		Form form = form(userId, model.getId());
		ApprFormFolder target = folder(userId, model.getFolderId());
		// Only the lower bound is checked here; a sortOrder past the end is clamped to the end
		// below.
		if (model.getSortOrder() < 0) {
			throw new InvalidReorderArgumentException("sortOrder must not be negative");
		}
		Long source = form.getFolderId();
		List<Form> forms = formRepository.findByFolderIdOrderBySortOrderAsc(target.getId());
		// Removing the form first handles a move within one folder, where it is already in the
		// list; it is then reinserted at its new place.
		forms.removeIf(f -> f.getId().equals(form.getId()));
		// Example: the target holds A, B, C and C moves to sortOrder 0. The list becomes C, A, B
		// and is renumbered 0, 1, 2; sortOrder 9 would put C last.
		forms.add(Math.min(model.getSortOrder(), forms.size()), form);
		form.setFolderId(target.getId());
		for (int i = 0; i < forms.size(); i++) {
			forms.get(i).setSortOrder(i);
		}
		// When the folder changes, the source folder's remaining forms are renumbered from 0 to
		// close the gap. Within one folder there is nothing left to renumber.
		List<Form> left = target.getId().equals(source) ? new ArrayList<>() : formRepository.findByFolderIdOrderBySortOrderAsc(source);
		left.removeIf(f -> f.getId().equals(form.getId()));
		for (int i = 0; i < left.size(); i++) {
			left.get(i).setSortOrder(i);
		}
		return toDetail(form);
	}

	public ApprFormModelForDetail getForm(Long userId, Long formId) {
		return toDetail(form(userId, formId));
	}

	/** Deletes the forms (documents keep the form's name) and their places in favourites. */
	public void deleteForms(Long userId, List<Long> ids) {
		for (Long id : ids) {
			// Each id is checked against the user's company before its form and favourite entries
			// are removed.
			formRepository.delete(form(userId, id));
			favoriteFormRepository.deleteByFormId(id);
		}
	}

	/** The forms (of any state) whose name holds the keyword. */
	public List<JsTreeNodeModel> getTreeNodeByKeyword(Long userId, Long companyId, String keyword) {
		// Search results are flat form nodes, not nested under folders.
		return forms(companyId, f -> contains(f.getName(), keyword), ApprFormAdminWebService::toNode);
	}

	public List<JsTreeNodeModel> getTreeNode(Long userId, Long companyId, Long folderId) {
		// all is true, so forms of every state are included.
		return tree(companyId, folderId, true);
	}

	/** The folders under the folder (the root when null) with their folders and forms (hidden ones too when all). */
	public List<JsTreeNodeModel> tree(Long companyId, Long parentId, boolean all) {
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		// Each level reads all of the company's folders and keeps those with the wanted parent.
		// The recursion stops at folders that have no child folders.
		for (ApprFormFolder folder : folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId)) {
			if (parentId == null ? folder.getParentId() == null : parentId.equals(folder.getParentId())) {
				JsTreeNodeModel node = new JsTreeNodeModel(NODE_FOLDER, folder.getId(), folder.getName());
				node.setParentId(folder.getParentId());
				node.setChildren(tree(companyId, folder.getId(), all));
				// Folders with children are marked open; empty ones get no state.
				node.setState(node.getChildren().isEmpty() ? null : JsTreeNodeModel.STATE_OPEN);
				nodes.add(node);
			}
		}
		// Forms are listed only inside a folder, so the root level holds folders alone. Without
		// all, only forms in state "NORMAL" are kept.
		if (parentId != null) {
			formRepository.findByFolderIdOrderBySortOrderAsc(parentId).stream().filter(f -> all || "NORMAL".equals(f.getState()))
					.forEach(f -> nodes.add(toNode(f)));
		}
		return nodes;
	}

	private static JsTreeNodeModel toNode(Form form) {
		JsTreeNodeModel node = new JsTreeNodeModel(NODE_FORM, form.getId(), form.getName());
		node.setParentId(form.getFolderId());
		node.setCompanyId(form.getCompanyId());
		return node;
	}

	public ApprFormFolderModel createFolder(Long userId, ApprFormFolderModel model) {
		// A parent, when given, must be an existing folder of the user's company; null makes a
		// root folder.
		if (model.getParentId() != null) {
			folder(userId, model.getParentId());
		}
		ApprFormFolder folder = new ApprFormFolder();
		folder.setCompanyId(documentService.user(userId).getCompanyId());
		folder.setParentId(model.getParentId());
		folder.setName(model.getName());
		// The new folder goes after the highest sortOrder among folders with the same parent (null
		// matching null), or gets 0 when there are none.
		folder.setSortOrder(folderRepository.findByCompanyIdOrderBySortOrderAsc(folder.getCompanyId()).stream()
				.filter(f -> f.getParentId() == null ? model.getParentId() == null : f.getParentId().equals(model.getParentId())).mapToInt(ApprFormFolder::getSortOrder).max().orElse(-1) + 1);
		return toModel(folderRepository.save(folder));
	}

	public ApprFormFolderModel updateFolder(Long userId, ApprFormFolderModel model) {
		ApprFormFolder folder = folder(userId, model.getId());
		folder.setName(model.getName());
		return toModel(folder);
	}

	/** Moves the folder under model.parentId (the root when null), at model.sortOrder there; not under itself. */
	public ApprFormFolderModel moveFolder(Long userId, Long folderId, ApprFormFolderModel model) {
		ApprFormFolder folder = folder(userId, folderId);
		// Walks from the new parent up to the root. Meeting the moved folder means the target lies
		// inside its own subtree, which would make a cycle. Each step also fails when an ancestor
		// is missing or belongs to another company.
		for (Long up = model.getParentId(); up != null; up = folder(userId, up).getParentId()) {
			if (up.equals(folderId)) {
				throw new ApprFormArgumentException("folder " + folderId + " cannot move under itself");
			}
		}
		// Siblings are the folders under the new parent, without the moved folder, so a move under
		// the same parent does not list it twice.
		List<ApprFormFolder> siblings = folderRepository.findByCompanyIdOrderBySortOrderAsc(folder.getCompanyId()).stream()
				.filter(f -> !f.getId().equals(folderId) && (f.getParentId() == null ? model.getParentId() == null : f.getParentId().equals(model.getParentId())))
				.collect(Collectors.toList());
		// The position is clamped to the range 0 to size: -3 puts the folder first and 99 puts it
		// last.
		siblings.add(Math.max(0, Math.min(model.getSortOrder(), siblings.size())), folder);
		folder.setParentId(model.getParentId());
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setSortOrder(i);
		}
		return toModel(folder);
	}

	/** Deletes an empty folder. */
	public void deleteFolder(Long userId, Long folderId) {
		ApprFormFolder folder = folder(userId, folderId);
		// Empty means the folder holds no forms and no child folders.
		if (!formRepository.findByFolderIdOrderBySortOrderAsc(folderId).isEmpty()
				|| folderRepository.findByCompanyIdOrderBySortOrderAsc(folder.getCompanyId()).stream().anyMatch(f -> folderId.equals(f.getParentId()))) {
			throw new ApprFolderDeleteException("folder " + folderId + " is not empty");
		}
		folderRepository.delete(folder);
	}

	/** The form, of the user's company. */
	public Form form(Long userId, Long formId) {
		Form form = formId == null ? null : formRepository.findOne(formId);
		if (form == null) {
			throw new ApprNotFoundException("form not found: " + formId);
		}
		// A form of another company raises an authorization error rather than a not-found error.
		if (!form.getCompanyId().equals(documentService.user(userId).getCompanyId())) {
			throw new ApprFormAuthException("form " + formId + " is not of the company of user " + userId);
		}
		return form;
	}

	private ApprFormFolder folder(Long userId, Long folderId) {
		ApprFormFolder folder = folderId == null ? null : folderRepository.findOne(folderId);
		if (folder == null) {
			throw new ApprNotFoundException("form folder not found: " + folderId);
		}
		// A folder of another company raises an authorization error rather than a not-found error.
		if (!folder.getCompanyId().equals(documentService.user(userId).getCompanyId())) {
			throw new ApprFormAuthException("form folder " + folderId + " is not of the company of user " + userId);
		}
		return folder;
	}

	/** The company's forms the filter lets through, in the folder tree's order. */
	public <T> List<T> forms(Long companyId, Predicate<Form> filter, Function<Form, T> mapper) {
		// The folders are read once here and shared by every pathSeq call.
		Map<Long, ApprFormFolder> folders = folders(companyId);
		Map<Form, String> forms = formRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream().filter(filter)
				.collect(Collectors.toMap(Function.identity(), f -> pathSeq(f, folders)));
		// Sorting by the path string puts forms in tree order: by each folder's order from the
		// root, then by the form's own order.
		return forms.keySet().stream().sorted(Comparator.comparing(forms::get)).map(mapper).collect(Collectors.toList());
	}

	private Map<Long, ApprFormFolder> folders(Long companyId) {
		return folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream().collect(Collectors.toMap(ApprFormFolder::getId, Function.identity()));
	}

	/** The form's place in the folder tree (of the company's folders): each folder's order from the root, then its own. */
	private static String pathSeq(Form form, Map<Long, ApprFormFolder> folders) {
		// Example: a form with order 3, in a folder with order 1, under a root folder with order
		// 2, gets "00002.00001.00003". Padding to five digits keeps string order equal to numeric
		// order for values below 100000. The walk stops at a folder whose parent is not in the
		// map.
		String seq = String.format("%05d", form.getSortOrder());
		for (ApprFormFolder folder = folders.get(form.getFolderId()); folder != null; folder = folders.get(folder.getParentId())) {
			seq = String.format("%05d.", folder.getSortOrder()) + seq;
		}
		return seq;
	}

	public ApprFormModelForSimple toSimple(Form form) {
		return fill(form, new ApprFormModelForSimple());
	}

	public ApprFormModelForDetail toDetail(Form form) {
		ApprFormModelForDetail model = fill(form, new ApprFormModelForDetail());
		// The detail model adds the parsed line and receivers to the simple fields.
		model.setActivityGroups(DocumentService.fromJson(form.getActivityGroups(), ApprActivityGroupModel.class));
		model.setReceivers(DocumentService.fromJson(form.getReceivers(), ApprUserModel.class));
		return model;
	}

	private <T extends ApprFormModelForSimple> T fill(Form form, T model) {
		BeanUtils.copyProperties(form, model);
		ApprFormFolder folder = folderRepository.findOne(form.getFolderId());
		model.setFolderName(folder == null ? null : folder.getName());
		// Reads all of the company's folders to build this one form's path.
		model.setPathSeq(pathSeq(form, folders(form.getCompanyId())));
		model.setCreatorName(documentService.userName(form.getCreatorId()));
		return model;
	}

	private static ApprFormFolderModel toModel(ApprFormFolder folder) {
		ApprFormFolderModel model = new ApprFormFolderModel();
		BeanUtils.copyProperties(folder, model);
		return model;
	}

	/** One page of the list, sorted by the model property the pageable names. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> PageModel<T> page(List<T> all, Pageable pageable) {
		// Only the first sort order is used; with none, the list keeps its incoming order.
		Sort.Order order = pageable.getSort() == null || !pageable.getSort().iterator().hasNext() ? null : pageable.getSort().iterator().next();
		if (order != null) {
			// The property is read by name from each item through a BeanWrapper, so it must be a
			// readable property with a Comparable value. Nulls sort last when ascending and,
			// through reversed, first when descending.
			Comparator<T> comparator = Comparator.comparing(item -> (Comparable) new BeanWrapperImpl(item).getPropertyValue(order.getProperty()),
					Comparator.nullsLast(Comparator.naturalOrder()));
			// Sorts the given list in place.
			all.sort(order.isAscending() ? comparator : comparator.reversed());
		}
		// OrgReader.toPageModel cuts the page out of the sorted list using the page number and
		// size.
		return OrgReader.toPageModel(all, pageable.getPageNumber(), pageable.getPageSize());
	}
}
