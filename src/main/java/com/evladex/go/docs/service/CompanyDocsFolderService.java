package com.evladex.go.docs.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.docs.domain.CompanyDocsFolder;
import com.evladex.go.docs.repository.CompanyDocsFolderRepository;

/**
 * The library's folders as the other docs services reach them: every user of the company reads
 * its folders and writes documents in them.
 */
@Service
@Transactional(readOnly = true)
public class CompanyDocsFolderService {

	@Autowired
	private CompanyDocsFolderRepository folderRepository;

	@Autowired
	private UserService userService;

	/** The folder; NotFoundException when there is none. */
	public CompanyDocsFolder getFolder(Long folderId) {
		CompanyDocsFolder folder = folderId == null ? null : folderRepository.findOne(folderId);
		if (folder == null) {
			throw new NotFoundException("docs folder not found: " + folderId);
		}
		return folder;
	}

	/** A folder of the user's company; NotFoundException for any other. */
	public CompanyDocsFolder getReadableFolder(Long actorId, Long folderId) {
		CompanyDocsFolder folder = getFolder(folderId);
		if (!folder.getCompanyId().equals(getUser(actorId).getCompanyId())) {
			throw new NotFoundException("docs folder not found: " + folderId);
		}
		return folder;
	}

	/** The ids of the folders of the user's company. */
	public List<Long> getAccessableAllFolders(Long actorId) {
		return getFolders(getUser(actorId).getCompanyId()).stream().map(CompanyDocsFolder::getId).collect(Collectors.toList());
	}

	public List<CompanyDocsFolder> getFolders(Long companyId) {
		return folderRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId);
	}

	public User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new UnauthorizedException("no user " + userId);
		}
		return user;
	}
}
