/*
 * Turns a circle, a list of typed targets (company, department, department with its descendants,
 * user, or a domain code), into org chart nodes or into a list of users. targets() checks the
 * circle before any lookup, and every branch limits what the session user sees: companies and
 * departments go through orgReader's checks, and users are filtered to the companies the viewer
 * may access. resolve() backs both the keyword search page and the member list. It merges the
 * users found for each target into one map keyed by user id, so each user appears once, in the
 * order first found. A code target is accepted only when its stored code type matches the target's
 * node type.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserDomainCode;
import com.evladex.go.core.domain.model.CircleModel;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Circles (sets of companies, departments, users and code holders) shown as org chart nodes and
 * resolved to their users. Every target must lie in a company the session user may see.
 */
@Service
@Transactional(readOnly = true)
public class OrgTreeService {

	@Autowired
	private OrgReader orgReader;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private UserDomainCodeRepository userDomainCodeRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * A node per target: a company shows as its root departments, a department (with or without
	 * those below it) as its node, a user as his node, a code as a node of its type.
	 */
	public List<JsTreeNodeModel> getTreeNodesByCircle(CircleModel circleModel, Long companyId) {
		// The session user is read once and used for every access check in the loop.
		Long userId = sessionContext.getSessionUserId();
		List<JsTreeNodeModel> nodes = new ArrayList<>();
		for (CircleNodeModel target : targets(circleModel)) {
			String type = target.getNodeType();
			if (CircleNodeModel.COMPANY.equals(type)) {
				// The company passes orgReader's access check before its root departments are
				// read.
				orgReader.checkCompanies(userId, Collections.singletonList(target.getNodeId()));
				orgReader.getRoots(target.getNodeId()).forEach(root -> nodes.add(orgReader.toDeptNode(root, true)));
			} else if (CircleNodeModel.DEPARTMENT.equals(type) || CircleNodeModel.SUBDEPARTMENT.equals(type)) {
				JsTreeNodeModel node = orgReader.toDeptNode(orgReader.getDept(userId, target.getNodeId()), true);
				// The target's own type replaces the node type, so the client can tell a plain
				// department target from one that takes in its sub-departments.
				node.setNodeType(type);
				nodes.add(node);
			} else if (CircleNodeModel.USER.equals(type)) {
				// getUsers drops users outside the viewer's companies, so a user target the viewer
				// may not see yields no node rather than an error.
				nodes.addAll(getUsers(Collections.singletonList(target.getNodeId()), userId).stream().map(orgReader::toUserNode)
						.collect(Collectors.toList()));
			} else {
				// Any type that is not company, department, sub-department or user is taken as a
				// domain code type; getCode rejects it with BadRequestException when it does not
				// match the stored code.
				DomainCode code = getCode(target, userId);
				JsTreeNodeModel node = new JsTreeNodeModel(type, code.getId(), code.getName());
				node.setCompanyId(code.getCompanyId());
				node.setState(JsTreeNodeModel.STATE_CLOSED);
				nodes.add(node);
			}
		}
		return nodes;
	}

	/** One page of the circle's users whose name, email or position holds the keyword, by name. */
	public PageModel<NodeSearchModel> getTreeNodesByCircle(CircleModel circleModel, String keyword, int page, int size) {
		// A null or blank keyword becomes the empty term, and the filter below then lets every
		// user through.
		String term = keyword == null ? "" : keyword.trim().toLowerCase();
		List<User> matches = resolve(circleModel).stream()
				.filter(user -> term.isEmpty() || contains(user.getName(), term) || contains(user.getEmail(), term) || contains(user.getPosition(), term))
				.sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
				.collect(Collectors.toList());
		// Paging happens on the full in-memory match list, and its total is carried into the node
		// page, so the total counts every match and not just the users on this page.
		PageModel<User> users = OrgReader.toPageModel(matches, page, size);
		return OrgReader.toPageModel(orgReader.toUserSearchNodes(users.getContent()), page, size, users.getPageInfo().getTotal());
	}

	/** The circle's users, each once, as user nodes. */
	public List<JsTreeNodeModel> getCircleMembers(CircleModel circleModel) {
		return resolve(circleModel).stream().map(orgReader::toUserNode).collect(Collectors.toList());
	}

	/**
	 * Builds the circle's users, each once; the order follows the targets and then the order each
	 * lookup returns.
	 */
	private List<User> resolve(CircleModel circleModel) {
		Long userId = sessionContext.getSessionUserId();
		Map<Long, User> users = new LinkedHashMap<>();
		for (CircleNodeModel target : targets(circleModel)) {
			String type = target.getNodeType();
			List<User> found;
			if (CircleNodeModel.COMPANY.equals(type)) {
				// A company target takes all of the company's users under the LISTED filter, after
				// the company's access check.
				found = deptMemberRepository.findUsersInCompanies(orgReader.checkCompanies(userId, Collections.singletonList(target.getNodeId())),
						OrgReader.LISTED);
			} else if (CircleNodeModel.DEPARTMENT.equals(type) || CircleNodeModel.SUBDEPARTMENT.equals(type)) {
				Department dept = orgReader.getDept(userId, target.getNodeId());
				// SUBDEPARTMENT adds every descendant department's id; DEPARTMENT keeps only the
				// one id.
				List<Long> deptIds = CircleNodeModel.SUBDEPARTMENT.equals(type)
						? orgReader.getSelfAndDescendants(dept).stream().map(Department::getId).collect(Collectors.toList())
						: Collections.singletonList(dept.getId());
				found = orgReader.getMembers(deptIds, dept.getCompanyId()).stream().map(member -> member.getUser()).collect(Collectors.toList());
			} else if (CircleNodeModel.USER.equals(type)) {
				found = getUsers(Collections.singletonList(target.getNodeId()), userId);
			} else {
				DomainCode code = getCode(target, userId);
				// Holders are the users linked to the code through UserDomainCode rows.
				List<Long> holderIds = userDomainCodeRepository.findByDomainCodeIdIn(Collections.singletonList(code.getId())).stream()
						.map(UserDomainCode::getUserId).collect(Collectors.toList());
				// For a DUTY code, department members holding that duty are added too. An id may
				// then appear twice; the map at the end of the loop removes such repeats.
				if (code.getCodeType() == DomainCode.CodeType.DUTY) {
					deptMemberRepository.findByDutyId(code.getId()).forEach(member -> holderIds.add(member.getUserId()));
				}
				// With no holders the user query is skipped entirely.
				found = holderIds.isEmpty() ? Collections.<User>emptyList() : getUsers(holderIds, userId);
			}
			// putIfAbsent keeps the first copy of a user found by several targets.
			found.forEach(user -> users.putIfAbsent(user.getId(), user));
		}
		return new ArrayList<>(users.values());
	}

	private List<CircleNodeModel> targets(CircleModel circleModel) {
		// A null circle or null node list is rejected. An empty list passes and yields no nodes
		// and no users.
		if (circleModel == null || circleModel.getNodes() == null) {
			throw new BadRequestException("circle has no nodes");
		}
		// Every node is checked before any is processed, so one incomplete node fails the whole
		// request before any lookup.
		for (CircleNodeModel target : circleModel.getNodes()) {
			if (target.getNodeType() == null || target.getNodeId() == null) {
				throw new BadRequestException("circle node needs nodeType and nodeId");
			}
		}
		return circleModel.getNodes();
	}

	private List<User> getUsers(List<Long> userIds, Long viewerId) {
		// The accessible company ids are fetched once per call, not once per user.
		List<Long> accessible = orgReader.getAccessibleCompanyIds(viewerId);
		return deptMemberRepository.findUsersByIds(userIds, OrgReader.LISTED).stream().filter(user -> accessible.contains(user.getCompanyId()))
				.collect(Collectors.toList());
	}

	private DomainCode getCode(CircleNodeModel target, Long viewerId) {
		DomainCode.CodeType codeType = DomainCode.CodeType.getByValue(target.getNodeType());
		DomainCode code = domainCodeRepository.findOne(target.getNodeId());
		// A type that maps to no CodeType, a missing code, and a code of another type all fail
		// with the same message.
		if (codeType == null || code == null || code.getCodeType() != codeType) {
			throw new BadRequestException("unknown circle node: " + target.getNodeType() + " " + target.getNodeId());
		}
		// The code's company must be one the viewer may see.
		orgReader.checkCompanies(viewerId, Collections.singletonList(code.getCompanyId()));
		return code;
	}

	private static boolean contains(String value, String term) {
		// A null field never matches. The caller has already lowercased the term, so both sides
		// compare in lower case.
		return value != null && value.toLowerCase().contains(term);
	}
}
