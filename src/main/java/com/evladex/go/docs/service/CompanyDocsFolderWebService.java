/*
 * Folders and favourites are loaded through CompanyDocsFolderService, whose getReadableFolder also
 * requires the folder to be in the actor's company. Siblings are ordered by sortOrder: create
 * appends at the sibling count, and move renumbers its new siblings from 0. create and move
 * resolve the parent through parentOf before any order is computed, because siblings are looked up
 * by parent id. Only new folders and favourites get an explicit save; changes to loaded ones are
 * set on the entities inside the class-level transaction. Each folder handed back is built by
 * toModel, which also looks up the actor's favourite for it.
 */
package com.evladex.go.docs.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.docs.domain.CompanyDocsFolder;
import com.evladex.go.docs.domain.DocsFavorite;
import com.evladex.go.docs.domain.model.CompanyDocsFolderModel;
import com.evladex.go.docs.repository.CompanyDocsFolderRepository;
import com.evladex.go.docs.repository.DocsFavoriteRepository;
import com.evladex.go.docs.repository.DocsRepository;
import com.evladex.go.todo.service.TodoWebService;

/**
 * The library's folders: the admin's tree (make, change, move, remove), the user's side menu and
 * his favourite folders.
 */
@Service
@Transactional
public class CompanyDocsFolderWebService {

	/**
	 * Node type given to every JsTree node that getNodes builds.
	 */
	public static final String NODE_FOLDER = "folder";

	@Autowired private CompanyDocsFolderRepository folderRepository;
	@Autowired private DocsFavoriteRepository favoriteRepository;
	@Autowired private DocsRepository docsRepository;
	@Autowired private CompanyDocsFolderService folderService;
	@Autowired private DocsWebService docsWebService;

	@Transactional(readOnly = true)
	public List<CompanyDocsFolderModel> getReadableCompanyDocsFolders(Long companyId, Long actorId) {
		return folderService.getFolders(companyId).stream().map(folder -> toModel(folder, actorId)).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public CompanyDocsFolderModel get(Long actorId, Long folderId, boolean admin) {
		return toModel(folderService.getReadableFolder(actorId, folderId), actorId);
	}

	@Transactional(readOnly = true)
	public boolean isMoveAvailableFolder(Long folderId, Long actorId) {
		// The folder must be in the actor's company (NotFoundException otherwise) before the
		// approval rule of isMoveAvailable decides.
		return docsWebService.isMoveAvailable(actorId, folderService.getReadableFolder(actorId, folderId));
	}

	public void addFavorite(Long actorId, Long folderId) {
		// Called only for its check: a folder outside the user's company throws NotFoundException
		// before any favourite is written.
		folderService.getReadableFolder(actorId, folderId);
		// An existing favourite makes the call a no-op, so adding twice keeps one row.
		if (favoriteRepository.findByUserIdAndFolderId(actorId, folderId) == null) {
			DocsFavorite favorite = new DocsFavorite();
			favorite.setUserId(actorId);
			favorite.setFolderId(folderId);
			// Appends after the others: with two favourites at orders 0 and 1, the new one gets 2.
			favorite.setSortOrder(favoriteRepository.findByUserIdOrderBySortOrderAsc(actorId).size());
			favoriteRepository.save(favorite);
		}
	}

	public void removeFavorite(Long actorId, Long folderId) {
		DocsFavorite favorite = favoriteRepository.findByUserIdAndFolderId(actorId, folderId);
		if (favorite == null) {
			throw new NotFoundException("not a favorite folder: " + folderId);
		}
		favoriteRepository.delete(favorite);
	}

	@Transactional(readOnly = true)
	public List<CompanyDocsFolderModel> getFavoriteFolders(Long actorId) {
		// Each favourite's folder is loaded by id, and getFolder throws NotFoundException for a
		// missing one; remove deletes a folder's favourites before the folder itself.
		return favoriteRepository.findByUserIdOrderBySortOrderAsc(actorId).stream()
				.map(favorite -> toModel(folderService.getFolder(favorite.getFolderId()), actorId)).collect(Collectors.toList());
	}

	/** Puts the user's favourites in the order of the folders given (each of them once). */
	public void alignFavoriteFolders(Long actorId, List<CompanyDocsFolderModel> models) {
		List<DocsFavorite> favorites = TodoWebService.reorder(favoriteRepository.findByUserIdOrderBySortOrderAsc(actorId),
				models.stream().map(CompanyDocsFolderModel::getId).collect(Collectors.toList()), DocsFavorite::getFolderId);
		// Renumbers the favourites from 0 in the order reorder returns them, setting the values on
		// the loaded entities with no save call.
		for (int i = 0; i < favorites.size(); i++) {
			favorites.get(i).setSortOrder(i);
		}
	}

	/** The folders under the folder (the top ones for none). */
	@Transactional(readOnly = true)
	public List<JsTreeNodeModel> getNodes(Long companyId, Long actorId, Long folderId, boolean admin) {
		// No folder id means the company's top folders; otherwise the folder must be readable by
		// the actor and its children are listed.
		List<CompanyDocsFolder> folders = folderId == null ? folderRepository.findByCompanyIdAndParentIdIsNullOrderBySortOrderAscIdAsc(companyId)
				: folderService.getReadableFolder(actorId, folderId).getChildren();
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (CompanyDocsFolder folder : folders) {
			JsTreeNodeModel node = new JsTreeNodeModel(NODE_FOLDER, folder.getId(), folder.getName());
			node.setCompanyId(folder.getCompanyId());
			node.setParentId(folder.getParentId());
			// Folders with children start closed so the tree can open them later; leaves get no
			// state.
			node.setState(folder.getChildren().isEmpty() ? null : JsTreeNodeModel.STATE_CLOSED);
			nodes.add(node);
		}
		return nodes;
	}

	/** A folder under model.parentId (the top for none), last of its siblings. */
	public CompanyDocsFolderModel create(Long companyId, Long actorId, CompanyDocsFolderModel model) {
		CompanyDocsFolder folder = new CompanyDocsFolder();
		folder.setCompanyId(companyId);
		// The parent must be set before siblings is called, since siblings are found by parent id.
		folder.setParentId(parentOf(actorId, null, model.getParentId()));
		// Siblings are counted before the new folder is saved, so it lands last: with three
		// siblings at orders 0 to 2 it gets 3.
		folder.setSortOrder(siblings(companyId, folder.getParentId()).size());
		return toModel(folderRepository.save(copy(model, folder)), actorId);
	}

	public CompanyDocsFolderModel update(Long companyId, Long actorId, Long folderId, CompanyDocsFolderModel model) {
		// Only the fields copy writes change; parent and sort order stay, and the loaded folder is
		// changed without a save call.
		return toModel(copy(model, folderService.getReadableFolder(actorId, folderId)), actorId);
	}

	/** Puts the folder under model.parentId (the top for none), at model.sortOrder (last for none). */
	public CompanyDocsFolderModel move(Long actorId, Long folderId, CompanyDocsFolderModel model) {
		CompanyDocsFolder folder = folderService.getReadableFolder(actorId, folderId);
		// parentOf throws before anything changes if the new parent is the folder itself or one of
		// its descendants.
		folder.setParentId(parentOf(actorId, folderId, model.getParentId()));
		List<CompanyDocsFolder> siblings = siblings(folder.getCompanyId(), folder.getParentId());
		// Removing it first keeps it from appearing twice when it already sits among these
		// siblings.
		siblings.remove(folder);
		// The position is clamped to 0..size: with siblings A, B, C, sortOrder 1 gives A, F, B, C,
		// while 9 puts it at the end and -2 at the front.
		siblings.add(model.getSortOrder() == null ? siblings.size() : Math.max(0, Math.min(model.getSortOrder(), siblings.size())), folder);
		// Every sibling's order becomes its index, closing gaps and shifting those after the
		// folder by one.
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setSortOrder(i);
		}
		return toModel(folder, actorId);
	}

	/** Removes an empty folder (BadRequestException for one holding folders or documents). */
	public void remove(Long folderId) {
		CompanyDocsFolder folder = folderService.getFolder(folderId);
		if (!folder.getChildren().isEmpty() || docsRepository.countByFolderId(folderId) > 0) {
			throw new BadRequestException("the folder is not empty: " + folderId);
		}
		// Favourites go first so none of them refers to the removed folder.
		favoriteRepository.deleteByFolderId(folderId);
		folderRepository.delete(folder);
	}

	/** The parent given, a folder of the user's company that is not the folder nor under it. */
	private Long parentOf(Long actorId, Long folderId, Long parentId) {
		// Walks from the proposed parent up through getParent, the first step also checking the
		// parent is in the user's company. Moving folder 5 under its child 7 meets 7, then 5, and
		// throws. In create folderId is null, so only the company check applies.
		for (CompanyDocsFolder parent = parentId == null ? null : folderService.getReadableFolder(actorId, parentId); parent != null; parent = parent
				.getParent()) {
			if (parent.getId().equals(folderId)) {
				throw new BadRequestException("a folder cannot go under itself");
			}
		}
		// A null parentId passes unchecked and means the top level.
		return parentId;
	}

	private List<CompanyDocsFolder> siblings(Long companyId, Long parentId) {
		// Top-level siblings come from the repository; others are copied from the parent's
		// children, so callers can reorder the list without touching the parent's collection.
		return parentId == null ? folderRepository.findByCompanyIdAndParentIdIsNullOrderBySortOrderAscIdAsc(companyId)
				: new ArrayList<>(folderService.getFolder(parentId).getChildren());
	}

	private static CompanyDocsFolder copy(CompanyDocsFolderModel model, CompanyDocsFolder folder) {
		// Both create and update need a non-empty name.
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException("a folder needs a name");
		}
		folder.setName(model.getName());
		folder.setDescription(model.getDescription());
		folder.setApproval(model.isApproval());
		// The approver ids are copied into a new set; a null list from the model makes the HashSet
		// constructor throw NullPointerException.
		folder.setApproverIds(new HashSet<>(model.getApproverIds()));
		return folder;
	}

	private CompanyDocsFolderModel toModel(CompanyDocsFolder folder, Long actorId) {
		CompanyDocsFolderModel model = new CompanyDocsFolderModel();
		model.setId(folder.getId());
		model.setParentId(folder.getParentId());
		model.setName(folder.getName());
		model.setDescription(folder.getDescription());
		model.setSortOrder(folder.getSortOrder());
		model.setApproval(folder.isApproval());
		model.setApproverIds(new ArrayList<>(folder.getApproverIds()));
		// One favourite lookup runs per folder converted, so a list costs one query per folder.
		model.setFavorite(favoriteRepository.findByUserIdAndFolderId(actorId, folder.getId()) != null);
		return model;
	}
}
