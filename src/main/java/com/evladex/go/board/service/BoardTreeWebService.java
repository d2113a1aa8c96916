/*
 * Keeps per-tree orderings of folders, separators and board nodes. A tree is one scope string from
 * Board.scope (a department's, a company's own, or a community's), and nodes link by parentId,
 * with null meaning the top. Reads load the whole scope in sortOrder-then-id order and rebuild the
 * hierarchy in memory; board nodes are filtered by a predicate given per call, while folders and
 * separators are always kept. Changes go through place (append at the end of a folder) and add,
 * rename, remove and move, which keep folder names unique per folder regardless of case. Being
 * @Transactional, changes to loaded nodes are saved at commit without explicit save calls.
 */
package com.evladex.go.board.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.BoardTreeNode.NodeType;
import com.evladex.go.board.domain.model.BoardNodeModel;
import com.evladex.go.board.domain.model.CommunityBoardTreeModel;
import com.evladex.go.board.domain.model.CommunityBoardTreeNodeModel;
import com.evladex.go.board.domain.model.CompanyBoardTreeModel;
import com.evladex.go.board.domain.model.DeptBoardTreeModel;
import com.evladex.go.board.domain.model.DeptBoardTreeNodeModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;
import com.evladex.go.board.domain.model.base.SimpleBoardModel;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.BoardShareRepository;
import com.evladex.go.board.repository.BoardTreeNodeRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.repository.CommunityRepository;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

/**
 * The board trees of departments, of companies and of communities: their folders, separators and boards, in the
 * order their users set; folder names are unique among a folder's nodes.
 */
@Service
@Transactional
public class BoardTreeWebService {

	@Autowired
	private BoardTreeNodeRepository boardTreeNodeRepository;
	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private BoardShareRepository boardShareRepository;
	@Autowired
	private CompanyRepository companyRepository;
	@Autowired
	private CommunityRepository communityRepository;
	/**
	 * Creates boards for BOARD nodes and supplies the address check used by
	 * getAccessibleCompanyBoardNodesByIp.
	 */
	@Autowired
	private BoardWebService boardWebService;
	@Autowired
	private BoardService boardService;
	@Autowired
	private UserService userService;
	@Autowired
	private ACLBoardService aclBoardService;
	@Autowired
	private OrgReader orgReader;
	/**
	 * Supplies the creator of boards made from a company or community tree.
	 */
	@Autowired
	private SessionContext sessionContext;

	// ---- the nodes of boards ----

	/** Puts a new board at the end of the folder (or the top) of its tree. */
	public void addBoardNode(Board board, Long parentId) {
		// nodeValue keeps a copy of the board's name, which renameBoardNode must refresh whenever
		// the board is renamed.
		BoardTreeNode node = new BoardTreeNode();
		node.setCompanyId(board.getCompanyId());
		node.setNodeType(NodeType.BOARD);
		node.setBoardId(board.getId());
		node.setNodeValue(board.getName());
		// place checks that the parent is a folder of the same scope, then appends the node there.
		place(node, board.scope(), parentId);
	}

	public void renameBoardNode(Board board) {
		// Precondition: the board already has a node from addBoardNode, or the lookup returns null
		// and this throws NullPointerException; the new name is saved at commit.
		boardTreeNodeRepository.findFirstByBoardId(board.getId()).setNodeValue(board.getName());
	}

	/** Puts the board at the end of the top of the tree it now belongs to. */
	public void moveBoardNode(Board board) {
		// The node goes last at the top of the board's current scope. Its old siblings keep their
		// sortOrder values, and the gap this leaves does not matter because only relative order is
		// read.
		place(boardTreeNodeRepository.findFirstByBoardId(board.getId()), board.scope(), null);
	}

	/** The ids of the boards of a tree. */
	public List<Long> getBoardIds(String scope) {
		// Board ids come in scope storage order (sortOrder, then id, over the whole tree, not
		// depth-first); folders and separators are skipped.
		return boardTreeNodeRepository.findByScopeOrderBySortOrderAscIdAsc(scope).stream().filter(node -> node.getBoardId() != null)
				.map(BoardTreeNode::getBoardId).collect(Collectors.toList());
	}

	private BoardTreeNode place(BoardTreeNode node, String scope, Long parentId) {
		// A null parent means the top; any other parent must be a FOLDER node of this scope, and
		// getNode already rejects nodes of other trees.
		if (parentId != null) {
			BoardTreeNode parent = getNode(scope, parentId);
			if (parent.getNodeType() != NodeType.FOLDER) {
				throw new BadRequestException("not a folder: " + parentId);
			}
		}
		node.setScope(scope);
		node.setParentId(parentId);
		// sortOrder is the number of nodes already under the parent, so the node goes last: a
		// folder holding nodes at 0, 1 and 2 gives 3.
		node.setSortOrder(children(scope, parentId).size());
		return boardTreeNodeRepository.save(node);
	}

	// ---- department trees ----

	/** The nodes of a department's tree, its boards of the status only; for its members. */
	public List<DeptBoardTreeNodeModel> getDepartmentBoardNodes(Long userId, Long deptId, Board.Status status) {
		// The department must be among the user's departments from ACLBoardService, or
		// UnauthorizedException is raised; the status filter then applies only to board nodes.
		if (!aclBoardService.getDeptIds(userId).contains(deptId)) {
			throw new UnauthorizedException("not a member of department " + deptId);
		}
		return deptNodes(deptId, board -> board.getStatus() == status);
	}

	/** The trees of the user's departments with the boards he may read. */
	public List<DeptBoardTreeModel> getAccessibleDeptBoardNodes(Long userId) {
		List<DeptBoardTreeModel> trees = new ArrayList<>();
		// One tree per department of the user, in getDeptIds order; a department with no readable
		// boards still appears, with its folders and separators.
		for (Long deptId : aclBoardService.getDeptIds(userId)) {
			DeptBoardTreeModel tree = new DeptBoardTreeModel();
			tree.setDeptId(deptId);
			tree.setDeptName(orgReader.getDept(deptId).getName());
			tree.setNodes(deptNodes(deptId, board -> aclBoardService.canRead(userId, board)));
			trees.add(tree);
		}
		return trees;
	}

	private List<DeptBoardTreeNodeModel> deptNodes(Long deptId, Predicate<Board> shown) {
		// The shared builder knows only the scope, so the department id is set on each model
		// afterwards.
		List<DeptBoardTreeNodeModel> nodes = nodes(deptScope(deptId), shown, DeptBoardTreeNodeModel::new);
		nodes.forEach(node -> node.setDeptId(deptId));
		return nodes;
	}

	public DeptBoardTreeNodeModel addDeptBoardNode(Long deptId, String nodeValue, NodeType nodeType, Long parentId) {
		// The department gives both the node's company id and the scope; add accepts only folders
		// and separators.
		return toModel(add(orgReader.getDept(deptId).getCompanyId(), deptScope(deptId), nodeValue, nodeType, parentId), new DeptBoardTreeNodeModel());
	}

	public DeptBoardTreeNodeModel updateDeptBoardNode(Long deptId, Long nodeId, String nodeValue) {
		return toModel(rename(deptScope(deptId), nodeId, nodeValue), new DeptBoardTreeNodeModel());
	}

	public void removeDeptBoardNode(Long deptId, Long nodeId) {
		// For a board node this marks the board deleted; for a folder it lifts the folder's nodes
		// to its parent first (see remove).
		remove(deptScope(deptId), nodeId);
	}

	/** Moves a node of a department's tree the user belongs to into a folder (parentId, or the top) at its place there (sortOrder). */
	public DeptBoardTreeNodeModel move(Long userId, Long deptId, Long nodeId, DeptBoardTreeNodeModel model) {
		// Unlike the company and community moves, this one checks department membership before
		// moving.
		if (!aclBoardService.getDeptIds(userId).contains(deptId)) {
			throw new UnauthorizedException("not a member of department " + deptId);
		}
		return toModel(move(deptScope(deptId), nodeId, model), new DeptBoardTreeNodeModel());
	}

	public List<BoardNodeModel> getDepartmentBoardFolder(Long deptId, Long parentId) {
		return folders(deptScope(deptId), parentId);
	}

	private String deptScope(Long deptId) {
		Department dept = orgReader.getDept(deptId);
		// The scope combines the department's company with the department id.
		return Board.scope(dept.getCompanyId(), deptId, null);
	}

	// ---- company trees ----

	/** The nodes of the company's tree, its boards of the status only. */
	public List<BoardTreeNodeModel> getAllCompanyBoardNodes(Long companyId, Board.Status status) {
		// The status filter applies only to board nodes; folders and separators always appear.
		return nodes(companyScope(companyId), board -> board.getStatus() == status, BoardTreeNodeModel::new);
	}

	/** As getAllCompanyBoardNodes, without the boards shared with a company group. */
	public List<BoardTreeNodeModel> getAllCompanyBoardNodesWithoutShares(Long companyId, Board.Status status) {
		// A board with any share row is left out, which costs one share query per board node.
		return nodes(companyScope(companyId), board -> board.getStatus() == status && boardShareRepository.findByBoardId(board.getId()).isEmpty(),
				BoardTreeNodeModel::new);
	}

	/** The company's tree with the boards the user may read. */
	public CompanyBoardTreeModel getAccessibleCompanyBoardNodes(Long userId, Long companyId) {
		return companyTree(companyId, board -> aclBoardService.canRead(userId, board));
	}

	/** The company's tree with the boards the user may read from the address of the request. */
	public CompanyBoardTreeModel getAccessibleCompanyBoardNodesByIp(Long userId, Long companyId) {
		// Each board must pass both canRead and BoardWebService.isAllowedIp.
		return companyTree(companyId, board -> aclBoardService.canRead(userId, board) && boardWebService.isAllowedIp(board));
	}

	private CompanyBoardTreeModel companyTree(Long companyId, Predicate<Board> shown) {
		CompanyBoardTreeModel tree = new CompanyBoardTreeModel();
		tree.setCompanyId(companyId);
		tree.setNodes(nodes(companyScope(companyId), shown, BoardTreeNodeModel::new));
		return tree;
	}

	/** Adds a folder or separator to the company's tree, or a company board named nodeValue. */
	public BoardTreeNodeModel addCompanyBoardNode(Long companyId, String nodeValue, NodeType nodeType, Long parentId) {
		// The company must exist; addCommunityBoardNode makes the same check for communities.
		if (companyRepository.findOne(companyId) == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		return addNode(companyId, null, nodeValue, nodeType, parentId, new BoardTreeNodeModel());
	}

	/** Adds a folder or separator to the company's tree or the community's (communityId), or a board of it named nodeValue. */
	private <T extends BoardTreeNodeModel> T addNode(Long companyId, Long communityId, String nodeValue, NodeType nodeType, Long parentId, T model) {
		// For BOARD, BoardWebService.createBoard makes the board with this name, community and
		// parent folder, and with the session user as creator. The node is then found by the new
		// board's id, so createBoard must have created it.
		if (nodeType == NodeType.BOARD) {
			BoardModel board = new BoardModel();
			board.setName(nodeValue);
			board.setCommunityId(communityId);
			board.setParentId(parentId);
			Long boardId = boardWebService.createBoard(companyId, sessionContext.getSessionUserId(), board).getId();
			return toModel(boardTreeNodeRepository.findFirstByBoardId(boardId), model);
		}
		// Folders and separators go through add, with the scope built from company and community
		// and no department.
		return toModel(add(companyId, Board.scope(companyId, null, communityId), nodeValue, nodeType, parentId), model);
	}

	public BoardTreeNodeModel updateCompanyBoardNode(Long companyId, String nodeValue, Long nodeId, NodeType nodeType) {
		// nodeType is ignored here; rename itself refuses board nodes.
		return toModel(rename(companyScope(companyId), nodeId, nodeValue), new BoardTreeNodeModel());
	}

	/** Removes a folder (its nodes go up to its parent) or separator of the company's tree, or marks a board deleted. */
	public BoardTreeNodeModel removeCompanyBoardNode(Long companyId, Long nodeId, NodeType nodeType) {
		// nodeType is ignored here; what remove does depends on the stored node's type.
		return toModel(remove(companyScope(companyId), nodeId), new BoardTreeNodeModel());
	}

	public BoardTreeNodeModel move(Long companyId, Long nodeId, BoardTreeNodeModel model) {
		return toModel(move(companyScope(companyId), nodeId, model), new BoardTreeNodeModel());
	}

	public List<BoardNodeModel> getCompanyBoardFolder(Long companyId, Long parentId) {
		return folders(companyScope(companyId), parentId);
	}

	/** The folders in a folder of the company's tree (or at its top), as the tree widget reads them. */
	public List<JsTreeNodeModel> getCompanyBoardFolderNodes(Long userId, Long companyId, Long parentId) {
		String scope = companyScope(companyId);
		// One model per folder directly under parentId, with the company and parent ids set on it.
		return folders(scope, parentId).stream().map(folder -> {
			JsTreeNodeModel node = new JsTreeNodeModel("folder", folder.getId(), folder.getNodeValue());
			node.setCompanyId(companyId);
			node.setParentId(parentId);
			// A folder is marked closed only when it holds subfolders, so the widget shows an
			// expander just for those; boards and separators inside do not count.
			boolean hasFolders = children(scope, folder.getId()).stream().anyMatch(child -> child.getNodeType() == NodeType.FOLDER);
			node.setState(hasFolders ? JsTreeNodeModel.STATE_CLOSED : null);
			return node;
		}).collect(Collectors.toList());
	}

	/** The boards (not deleted) in a folder of the company's tree. */
	public List<SimpleBoardModel> getCompanyBoardList(Long userId, Long nodeId) {
		// The scope comes from the user's own company, so a node of another tree is rejected by
		// getNode.
		BoardTreeNode folder = getNode(companyScope(userService.get(userId).getCompanyId()), nodeId);
		// One board read per board node; only DELETED boards are dropped, and boards of other
		// statuses are kept.
		return children(folder.getScope(), folder.getId()).stream().filter(node -> node.getBoardId() != null).map(node -> boardRepository.findOne(node.getBoardId()))
				.filter(board -> board.getStatus() != Board.Status.DELETED)
				.map(board -> boardService.toModel(board, new SimpleBoardModel())).collect(Collectors.toList());
	}

	private static String companyScope(Long companyId) {
		return Board.scope(companyId, null, null);
	}

	// ---- community trees ----

	/** The community's tree with the boards the user may read. */
	public CommunityBoardTreeModel getCommunityBoardNodes(Long userId, Long communityId) {
		CommunityBoardTreeModel tree = new CommunityBoardTreeModel();
		tree.setCommunityId(communityId);
		tree.setNodes(nodes(communityScope(communityId), board -> aclBoardService.canRead(userId, board), CommunityBoardTreeNodeModel::new));
		return tree;
	}

	/** One page of the nodes of the community's tree, its boards of the status only. */
	public PageModel<CommunityBoardTreeNodeModel> getCommunityBoardsByStatus(Long userId, Long communityId, Board.Status status, int page, int offset) {
		// The whole filtered tree is built first, and OrgReader.toPageModel then takes the page
		// from it.
		return OrgReader.toPageModel(nodes(communityScope(communityId), board -> board.getStatus() == status, CommunityBoardTreeNodeModel::new), page, offset);
	}

	/** Adds a folder or separator to the community's tree, or a board of the community named nodeValue. */
	public CommunityBoardTreeNodeModel addCommunityBoardNode(Long communityId, String nodeValue, NodeType nodeType, Long parentId) {
		Community community = communityRepository.findOne(communityId);
		if (community == null) {
			throw new NotFoundException("community not found: " + communityId);
		}
		// The new node or board takes the community's company id.
		return addNode(community.getCompanyId(), communityId, nodeValue, nodeType, parentId, new CommunityBoardTreeNodeModel());
	}

	public CommunityBoardTreeNodeModel updateCommunityBoardNode(Long communityId, Long nodeId, String nodeValue) {
		return toModel(rename(communityScope(communityId), nodeId, nodeValue), new CommunityBoardTreeNodeModel());
	}

	public void removeCommunityBoardNode(Long communityId, Long nodeId) {
		remove(communityScope(communityId), nodeId);
	}

	public CommunityBoardTreeNodeModel move(Long communityId, Long nodeId, CommunityBoardTreeNodeModel model) {
		return toModel(move(communityScope(communityId), nodeId, model), new CommunityBoardTreeNodeModel());
	}

	public List<BoardNodeModel> getCommunityBoardFolder(Long communityId, Long parentId) {
		return folders(communityScope(communityId), parentId);
	}

	/** Orders the nodes of the community's tree as the ids give them (the others after them); then its nodes, its boards not deleted. */
	public List<CommunityBoardTreeNodeModel> setCommunityBoardOrder(Long communityId, List<Long> nodeIds) {
		// Nodes listed in nodeIds take their index there. Each unlisted node takes nodeIds.size()
		// plus its old sortOrder, so it falls after every listed node and keeps its old relative
		// order. Example: with nodeIds [9, 4], node 9 gets 0, node 4 gets 1, and an unlisted node
		// at 1 gets 3. Parents are not changed.
		String scope = communityScope(communityId);
		for (BoardTreeNode node : boardTreeNodeRepository.findByScopeOrderBySortOrderAscIdAsc(scope)) {
			int at = nodeIds.indexOf(node.getId());
			node.setSortOrder(at < 0 ? nodeIds.size() + node.getSortOrder() : at);
		}
		// Returns the tree without deleted boards; the new orders are saved at commit.
		return nodes(scope, board -> board.getStatus() != Board.Status.DELETED, CommunityBoardTreeNodeModel::new);
	}

	private static String communityScope(Long communityId) {
		return Board.scope(null, null, communityId);
	}

	// ---- any tree ----

	/** The tree's nodes in tree order, its board nodes only those shown. */
	private <T extends BoardTreeNodeModel> List<T> nodes(String scope, Predicate<Board> shown, Supplier<T> kind) {
		// Nodes are grouped by parent, with top-level nodes under key 0. Each list keeps the
		// query's sortOrder-then-id order, because groupingBy keeps encounter order.
		Map<Long, List<BoardTreeNode>> byParent = boardTreeNodeRepository.findByScopeOrderBySortOrderAscIdAsc(scope).stream()
				.collect(Collectors.groupingBy(node -> node.getParentId() == null ? 0L : node.getParentId()));
		List<T> models = new ArrayList<>();
		// Depth-first from the top: each node is followed by its whole subtree before its next
		// sibling, so folder A holding board b, then separator S, gives A, b, S.
		collect(byParent, 0L, shown, kind, models);
		return models;
	}

	private <T extends BoardTreeNodeModel> void collect(Map<Long, List<BoardTreeNode>> byParent, Long parentId, Predicate<Board> shown, Supplier<T> kind,
			List<T> models) {
		for (BoardTreeNode node : byParent.getOrDefault(parentId, Collections.emptyList())) {
			// One board read per board node.
			Board board = node.getBoardId() == null ? null : boardRepository.findOne(node.getBoardId());
			// Folders, separators and board nodes whose board cannot be found always pass; a board
			// node is kept only if shown accepts it.
			if (board == null || shown.test(board)) {
				models.add(toModel(node, kind.get()));
				collect(byParent, node.getId(), shown, kind, models);
			}
		}
	}

	private BoardTreeNode add(Long companyId, String scope, String nodeValue, NodeType nodeType, Long parentId) {
		if (nodeType == NodeType.BOARD) {
			throw new BadRequestException("boards are made with POST /board");
		}
		BoardTreeNode node = new BoardTreeNode();
		node.setCompanyId(companyId);
		node.setNodeType(nodeType);
		node.setNodeValue(nodeValue);
		// The name is checked before place, so a rejected name saves nothing.
		checkName(scope, parentId, node);
		return place(node, scope, parentId);
	}

	private BoardTreeNode rename(String scope, Long nodeId, String nodeValue) {
		BoardTreeNode node = getNode(scope, nodeId);
		// Board node names follow the board through renameBoardNode.
		if (node.getNodeType() == NodeType.BOARD) {
			throw new BadRequestException("boards are renamed with PUT /board/{id}");
		}
		node.setNodeValue(nodeValue);
		// The check sees the node's new value, and comparing ids keeps the node from clashing with
		// itself.
		checkName(scope, node.getParentId(), node);
		return node;
	}

	/** DuplicatedException if another folder in the folder has the node's name. */
	private void checkName(String scope, Long parentId, BoardTreeNode node) {
		// Only folders need a non-blank name; a separator's value may be anything, null included.
		if (node.getNodeType() == NodeType.FOLDER && (node.getNodeValue() == null || node.getNodeValue().trim().isEmpty())) {
			throw new BadRequestException("a folder needs a name");
		}
		// Other folders under the same parent are compared regardless of case, so "Notices" and
		// "notices" clash. A new node has a null id, so the id test passes for every other folder.
		if (node.getNodeType() == NodeType.FOLDER && children(scope, parentId).stream().anyMatch(other -> other.getNodeType() == NodeType.FOLDER
				&& !other.getId().equals(node.getId()) && other.getNodeValue().equalsIgnoreCase(node.getNodeValue()))) {
			throw new DuplicatedException("a folder is named " + node.getNodeValue() + " already");
		}
	}

	private BoardTreeNode remove(String scope, Long nodeId) {
		BoardTreeNode node = getNode(scope, nodeId);
		// A board node stays in the tree, and its board is only marked DELETED, so status-filtered
		// views drop it. Precondition: the board row exists.
		if (node.getNodeType() == NodeType.BOARD) {
			boardRepository.findOne(node.getBoardId()).setStatus(Board.Status.DELETED);
			return node;
		}
		// The removed node's children move up to its parent, each appended at the end there. A
		// child folder whose name matches another folder there raises DuplicatedException, which
		// rolls back the children already moved.
		for (BoardTreeNode child : children(scope, node.getId())) {
			if (child.getNodeType() == NodeType.FOLDER && children(scope, node.getParentId()).stream().anyMatch(other -> other.getNodeType() == NodeType.FOLDER
					&& !other.getId().equals(node.getId()) && other.getNodeValue().equalsIgnoreCase(child.getNodeValue()))) {
				throw new DuplicatedException("a folder is named " + child.getNodeValue() + " already");
			}
			place(child, scope, node.getParentId());
		}
		// The node is deleted only after its children are re-parented, so none is left pointing at
		// a missing parent.
		boardTreeNodeRepository.delete(node);
		return node;
	}

	private BoardTreeNode move(String scope, Long nodeId, BoardTreeNodeModel model) {
		BoardTreeNode node = getNode(scope, nodeId);
		// Walks up from the target parent to the top. Meeting the moved node means the target is
		// the node itself or lies inside it, which would make a cycle: moving folder 5 into folder
		// 8, whose parent is 5, hits 5 on the second step. getNode also rejects targets outside
		// the scope.
		for (Long parentId = model.getParentId(); parentId != null; parentId = getNode(scope, parentId).getParentId()) {
			if (parentId.equals(nodeId)) {
				throw new BadRequestException("a folder cannot go into itself");
			}
		}
		// place checks that the target is a folder and appends the node there; a name clash found
		// by checkName afterwards rolls the move back.
		place(node, scope, model.getParentId());
		checkName(scope, node.getParentId(), node);
		// The siblings are reread, the node is taken out if present and put back at the requested
		// sortOrder, clamped to 0..size, and all are numbered 0 to n-1. With siblings a, b, c,
		// sortOrder 1 gives a, node, b, c; 99 puts it last and -3 first.
		List<BoardTreeNode> siblings = children(scope, node.getParentId());
		siblings.remove(node);
		siblings.add(Math.max(0, Math.min(model.getSortOrder(), siblings.size())), node);
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setSortOrder(i);
		}
		return node;
	}

	private List<BoardNodeModel> folders(String scope, Long parentId) {
		// Only folder nodes, as plain BoardNodeModel instances.
		return children(scope, parentId).stream().filter(node -> node.getNodeType() == NodeType.FOLDER).map(node -> toModel(node, new BoardNodeModel()))
				.collect(Collectors.toList());
	}

	private List<BoardTreeNode> children(String scope, Long parentId) {
		// Loads the whole scope and filters it in memory, so each call is one query over the tree;
		// a null parentId selects top-level nodes.
		return boardTreeNodeRepository.findByScopeOrderBySortOrderAscIdAsc(scope).stream()
				.filter(node -> parentId == null ? node.getParentId() == null : parentId.equals(node.getParentId())).collect(Collectors.toList());
	}

	private BoardTreeNode getNode(String scope, Long nodeId) {
		BoardTreeNode node = nodeId == null ? null : boardTreeNodeRepository.findOne(nodeId);
		// A node of another scope is rejected as if missing, which limits each call to the tree
		// its company, department or community names.
		if (node == null || !scope.equals(node.getScope())) {
			throw new BadRequestException("no node of the tree: " + nodeId);
		}
		return node;
	}

	private <T extends BoardTreeNodeModel> T toModel(BoardTreeNode node, T model) {
		model.setId(node.getId());
		model.setParentId(node.getParentId());
		model.setNodeType(node.getNodeType().name());
		model.setNodeValue(node.getNodeValue());
		model.setSortOrder(node.getSortOrder());
		model.setBoardId(node.getBoardId());
		// Board type and status are set only for board nodes whose board exists.
		Board board = node.getBoardId() == null ? null : boardRepository.findOne(node.getBoardId());
		if (board != null) {
			model.setBoardType(board.getType());
			model.setBoardStatus(board.getStatus());
		}
		return model;
	}
}
