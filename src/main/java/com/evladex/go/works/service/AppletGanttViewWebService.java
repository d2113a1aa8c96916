/*
 * Keeps an applet's Gantt view as JSON on the applet: one flat list of nodes, each a group or a
 * document, joined into a tree by parentId. Each change reads the JSON through view, edits the
 * list and writes it back through save, which numbers the nodes first. A node's place among its
 * siblings is its place in the flat list. getAllNodes builds the tree from that list and fills
 * each found document's title and dates from its row.
 */
package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletGanttMoveModel;
import com.evladex.go.works.domain.model.AppletGanttNodeModel;
import com.evladex.go.works.domain.model.AppletGanttRootNodeModel;
import com.evladex.go.works.domain.model.AppletGanttViewModel;

/**
 * An applet's Gantt view: its managers make it and name the date fields of its bars; writers put
 * documents in it, in groups (which may hold groups) or at its root, and move them.
 */
@Service
@Transactional
public class AppletGanttViewWebService extends AppletBaseService {

	/**
	 * Type values stored in each node's JSON. A node with no document id is a group.
	 */
	static final String GROUP = "GROUP";
	static final String DOC = "DOC";

	/**
	 * The type of each node is set from its docId, whatever type the caller sent. Only managers
	 * may create the view, and it replaces any view already there.
	 */
	public AppletGanttViewModel create(Long appletId, AppletGanttViewModel model) {
		model.getNodes().forEach(node -> node.setType(node.getDocId() == null ? GROUP : DOC));
		return save(getApplet(appletId, Access.MANAGE), model);
	}

	public void delete(Long appletId) {
		// Once the JSON is null, every later call that goes through view gets a NotFoundException
		// until create runs again.
		getApplet(appletId, Access.MANAGE).setGanttView(null);
	}

	/**
	 * The view's name and its start, end and title cids come back with the flat node list as
	 * stored.
	 */
	@Transactional(readOnly = true)
	public AppletGanttViewModel getSettings(Long appletId) {
		return view(getApplet(appletId, Access.READ));
	}

	public AppletGanttViewModel renameGanttView(Long appletId, String name) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		AppletGanttViewModel view = view(applet);
		view.setName(name);
		return save(applet, view);
	}

	/**
	 * Only the three column ids are taken from the model. The name and the nodes stay as stored.
	 */
	public AppletGanttViewModel saveSettingFields(Long appletId, AppletGanttViewModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		AppletGanttViewModel view = view(applet);
		view.setStartCid(model.getStartCid());
		view.setEndCid(model.getEndCid());
		view.setTitleCid(model.getTitleCid());
		return save(applet, view);
	}

	/**
	 * Writers may add groups, while only managers may change the view itself.
	 */
	public AppletGanttNodeModel addGroupNode(Long appletId, AppletGanttNodeModel group) {
		Applet applet = getApplet(appletId, Access.WRITE);
		AppletGanttViewModel view = view(applet);
		// node throws NotFoundException unless the parent is an existing group, so a group cannot
		// be put under a document or an unknown id.
		if (group.getParentId() != null) {
			node(view, group.getParentId(), null);
		}
		// Type, docId and id are forced or cleared, so a caller cannot make a document node or
		// choose an id this way. The id is given in save, and the returned group carries it
		// because save numbers this same object.
		group.setType(GROUP);
		group.setDocId(null);
		group.setId(null);
		view.getNodes().add(group);
		save(applet, view);
		return group;
	}

	/** Deletes the group; what it held goes to its parent. */
	public void deleteGroupNode(Long appletId, Long groupId) {
		Applet applet = getApplet(appletId, Access.WRITE);
		AppletGanttViewModel view = view(applet);
		AppletGanttNodeModel group = node(view, groupId, null);
		view.getNodes().remove(group);
		// Children of the removed group move up one level. If the group was at the root, its
		// parentId is null and they go to the root. Only direct children change, so deeper nodes
		// stay under their own groups.
		view.getNodes().stream().filter(node -> groupId.equals(node.getParentId())).forEach(node -> node.setParentId(group.getParentId()));
		save(applet, view);
	}

	public AppletGanttNodeModel renameGroupNode(Long appletId, Long groupId, String name) {
		Applet applet = getApplet(appletId, Access.WRITE);
		AppletGanttViewModel view = view(applet);
		AppletGanttNodeModel group = node(view, groupId, null);
		group.setName(name);
		save(applet, view);
		return group;
	}

	/** The view with its groups and the documents q finds as a tree, each document with its title and dates. */
	@Transactional(readOnly = true)
	public AppletGanttRootNodeModel getAllNodes(Long appletId, String wq) {
		Applet applet = getApplet(appletId, Access.READ);
		AppletGanttViewModel view = view(applet);
		// Keyed by document id. Documents the search does not return are missing from the map, and
		// their nodes are dropped below.
		Map<Long, AppletDoc> docs = worksSearcher.find(appletId, wq).stream().collect(Collectors.toMap(AppletDoc::getId, Function.identity()));
		Map<Long, AppletGanttNodeModel> groups = new HashMap<>();
		// All groups are indexed before the loop, so a child can be attached even when it comes
		// before its group in the list.
		view.getNodes().stream().filter(node -> GROUP.equals(node.getType())).forEach(node -> groups.put(node.getId(), node));
		AppletGanttRootNodeModel root = new AppletGanttRootNodeModel();
		for (AppletGanttNodeModel node : view.getNodes()) {
			// Group nodes have a null docId, and the lookup then finds no document, which they
			// never use.
			AppletDoc doc = docs.get(node.getDocId());
			if (DOC.equals(node.getType())) {
				// A document node is shown only when the search found its document, so wq filters
				// the documents. Groups are always shown, even if empty.
				if (doc == null) {
					continue;
				}
				Map<String, Object> row = row(applet, doc);
				// With no title column set, the title is the row's docNo. String.valueOf turns a
				// missing value into the text "null".
				node.setName(String.valueOf(row.get(view.getTitleCid() == null ? "docNo" : view.getTitleCid())));
				// Objects.toString with a null default keeps a missing date as null rather than
				// the text "null".
				node.setStart(Objects.toString(row.get(view.getStartCid()), null));
				node.setEnd(Objects.toString(row.get(view.getEndCid()), null));
			}
			// A parentId that is null or not a known group puts the node at the root. Nodes are
			// appended in list order, so each level keeps the stored sibling order.
			AppletGanttNodeModel parent = groups.get(node.getParentId());
			(parent == null ? root.getNodes() : parent.getChildren()).add(node);
		}
		// The flat list is emptied because the same nodes now sit in the tree under root, and
		// sending both would repeat them.
		view.setNodes(new ArrayList<>());
		root.setView(view);
		return root;
	}

	/** Moves a group or a document under another group (none: the root), at the index among what it holds. */
	public void moveNode(Long appletId, AppletGanttMoveModel move) {
		Applet applet = getApplet(appletId, Access.WRITE);
		AppletGanttViewModel view = view(applet);
		// With a docId the node is found by its document, otherwise as a group by nodeId.
		AppletGanttNodeModel node = node(view, move.getNodeId(), move.getDocId());
		// Walks up from the target parent to the root. Each step uses node(..., null), so a target
		// that is not an existing group fails with NotFoundException. If the moved group shows up
		// among those ancestors, it would end up inside itself.
		for (Long parentId = move.getParentId(); parentId != null; parentId = node(view, parentId, null).getParentId()) {
			if (parentId.equals(node.getId()) && GROUP.equals(node.getType())) {
				throw new BadRequestException("a group cannot move into itself");
			}
		}
		// The node is taken out before the siblings are gathered, so it is not counted among them
		// and the index means its final place.
		view.getNodes().remove(node);
		node.setParentId(move.getParentId());
		// Siblings are the nodes under the target parent, in their flat-list order.
		List<AppletGanttNodeModel> siblings = view.getNodes().stream().filter(other -> Objects.equals(other.getParentId(), move.getParentId()))
				.collect(Collectors.toList());
		// Index 1 with siblings A, B, C puts the node just before B in the flat list, so it
		// becomes the second child. An index of 3 or more appends it to the end of the list, after
		// C. A negative index goes before A.
		view.getNodes().add(move.getIndex() < siblings.size() ? view.getNodes().indexOf(siblings.get(Math.max(0, move.getIndex()))) : view.getNodes().size(), node);
		save(applet, view);
	}

	/** Puts the document at the root of its applet's view (unless it is in it). */
	public void addExistingDocNode(Long docId) {
		// Write access is checked on the document, and the applet is the one the document belongs
		// to, not an id given by the caller.
		AppletDoc doc = getDoc(docId, userId(), Access.WRITE);
		Applet applet = appletRepository.findOne(doc.getAppletId());
		AppletGanttViewModel view = view(applet);
		// A document already in the view, in any group, is left where it is and nothing is saved.
		if (view.getNodes().stream().noneMatch(node -> docId.equals(node.getDocId()))) {
			AppletGanttNodeModel node = new AppletGanttNodeModel();
			// No parentId is set, so the node goes to the root. Its id comes from save.
			node.setType(DOC);
			node.setDocId(docId);
			view.getNodes().add(node);
			save(applet, view);
		}
	}

	public void deleteDocNodes(Long appletId, List<Long> docIds) {
		Applet applet = getApplet(appletId, Access.WRITE);
		AppletGanttViewModel view = view(applet);
		// Every node of any listed document is removed. An id not in the view is ignored, and the
		// JSON is written even when nothing was removed.
		view.getNodes().removeIf(node -> docIds.contains(node.getDocId()));
		save(applet, view);
	}

	/**
	 * Each call parses a new model from the JSON, so edits count only once save writes them back.
	 */
	private static AppletGanttViewModel view(Applet applet) {
		if (applet.getGanttView() == null) {
			throw new NotFoundException("the applet has no Gantt view: " + applet.getId());
		}
		return WorksJson.read(applet.getGanttView(), AppletGanttViewModel.class);
	}

	/** The group of the id, or the node of the document. */
	private static AppletGanttNodeModel node(AppletGanttViewModel view, Long groupId, Long docId) {
		// Matches on getId().equals, so stored group nodes must carry ids, which save's numbering
		// provides. Only the first match is returned.
		return view.getNodes().stream().filter(node -> docId == null ? GROUP.equals(node.getType()) && node.getId().equals(groupId) : docId.equals(node.getDocId()))
				.findFirst().orElseThrow(() -> new NotFoundException("node not found: " + (docId == null ? groupId : docId)));
	}

	/**
	 * No repository call follows. Like delete, it only changes the applet returned by getApplet
	 * inside the class-wide transaction.
	 */
	private static AppletGanttViewModel save(Applet applet, AppletGanttViewModel view) {
		number(view.getNodes(), AppletGanttNodeModel::getId, AppletGanttNodeModel::setId);
		applet.setGanttView(WorksJson.write(view));
		return view;
	}
}
