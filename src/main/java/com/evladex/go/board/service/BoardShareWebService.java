/*
 * Manages which company boards each company shares with its company group. getCompanySharedBoards
 * lists a group's shares with company and board names; addAndUpdateCompanyShares replaces one
 * member company's whole set; removeCompanyShares drops shares by board. All three first load the
 * group through getGroup, which raises NotFoundException for a null or unknown id, and the two
 * changing calls finish by returning the group's full list again.
 */
package com.evladex.go.board.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardShare;
import com.evladex.go.board.domain.model.CompanyBoardShareModel;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.BoardShareRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.evladex.go.core.repository.CompanyRepository;

/**
 * Company boards shared with the other companies of their company group, whose users then read
 * them (ACLBoardService).
 */
@Service
@Transactional
public class BoardShareWebService {

	@Autowired
	private BoardShareRepository boardShareRepository;
	@Autowired
	private CompanyGroupRepository companyGroupRepository;
	@Autowired
	private CompanyRepository companyRepository;
	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private BoardService boardService;

	public List<CompanyBoardShareModel> getCompanySharedBoards(Long companyGroupId) {
		// The group lookup rejects an unknown id before listing; shares come in id order.
		return boardShareRepository.findByCompanyGroupIdOrderByIdAsc(getGroup(companyGroupId).getId()).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	/** Makes the boards given (company boards of a company of the group) the ones that company shares with the group. */
	public List<CompanyBoardShareModel> addAndUpdateCompanyShares(Long userId, Long companyGroupId, CompanyBoardShareModel model) {
		CompanyGroup group = getGroup(companyGroupId);
		// The company must belong to the group; otherwise BadRequestException is raised before
		// anything changes.
		if (!group.getCompanyIds().contains(model.getCompanyId())) {
			throw new BadRequestException("company " + model.getCompanyId() + " is not in group " + companyGroupId);
		}
		// getBoard raises NotFoundBoardException on any missing or deleted id, so one bad id stops
		// the update before any share is deleted.
		List<Board> boards = model.getBoardIds().stream().map(boardService::getBoard).collect(Collectors.toList());
		// Every listed board must be a company board of the model's company; a single other board
		// rejects the whole request.
		if (boards.stream().anyMatch(board -> !board.isCompanyBoard() || !board.getCompanyId().equals(model.getCompanyId()))) {
			throw new BadRequestException("not a company board of company " + model.getCompanyId());
		}
		// Replaces rather than merges: all of this company's current shares in the group are
		// deleted, and then one share is saved per listed board. An empty boardIds list therefore
		// clears the company's shares, and a board id listed twice gets two share rows.
		boardShareRepository.delete(boardShareRepository.findByCompanyGroupIdOrderByIdAsc(companyGroupId).stream()
				.filter(share -> share.getCompanyId().equals(model.getCompanyId())).collect(Collectors.toList()));
		for (Board board : boards) {
			BoardShare share = new BoardShare();
			share.setCompanyGroupId(companyGroupId);
			// Equal to model.getCompanyId(), as the check above ensures.
			share.setCompanyId(board.getCompanyId());
			share.setBoardId(board.getId());
			share.setCreatorId(userId);
			boardShareRepository.save(share);
		}
		// Returns the shares of the whole group, other companies' included.
		return getCompanySharedBoards(companyGroupId);
	}

	/** Ends the shares given (by board) of the group. */
	public List<CompanyBoardShareModel> removeCompanyShares(Long userId, Long companyGroupId, List<CompanyBoardShareModel> models) {
		// Only the models' board ids matter. Every share in the group whose board is listed is
		// deleted, whichever company made it, and ids with no share are ignored.
		List<Long> boardIds = models.stream().map(CompanyBoardShareModel::getBoardId).collect(Collectors.toList());
		boardShareRepository.delete(boardShareRepository.findByCompanyGroupIdOrderByIdAsc(getGroup(companyGroupId).getId()).stream()
				.filter(share -> boardIds.contains(share.getBoardId())).collect(Collectors.toList()));
		return getCompanySharedBoards(companyGroupId);
	}

	private CompanyGroup getGroup(Long companyGroupId) {
		// A null id is reported the same way as an unknown one.
		CompanyGroup group = companyGroupId == null ? null : companyGroupRepository.findOne(companyGroupId);
		if (group == null) {
			throw new NotFoundException("company group not found: " + companyGroupId);
		}
		return group;
	}

	private CompanyBoardShareModel toModel(BoardShare share) {
		CompanyBoardShareModel model = new CompanyBoardShareModel();
		model.setId(share.getId());
		model.setCompanyGroupId(share.getCompanyGroupId());
		model.setCompanyId(share.getCompanyId());
		// A company or board that cannot be found leaves its name null instead of failing the
		// list.
		Company company = companyRepository.findOne(share.getCompanyId());
		model.setCompanyName(company == null ? null : company.getName());
		model.setBoardId(share.getBoardId());
		Board board = boardRepository.findOne(share.getBoardId());
		model.setBoardName(board == null ? null : board.getName());
		return model;
	}
}
