package com.evladex.go.core.service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.contact.domain.ContactBookOwner;
import com.evladex.go.contact.domain.ContactGroup;
import com.evladex.go.contact.repository.ContactGroupRepository;
import com.evladex.go.core.domain.User;

/**
 * What the applications' shared data sets open to a user: the company address book's groups are
 * open to every user of the company.
 */
@Service
@Transactional(readOnly = true)
public class ACLAppService {

	@Autowired
	private UserService userService;

	@Autowired
	private ContactGroupRepository contactGroupRepository;

	public List<Long> getCompanyContactGroupIdsByUserId(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			return Collections.emptyList();
		}
		return contactGroupRepository.findByOwnerOrderBySortOrderAscIdAsc(new ContactBookOwner(ContactBookOwner.OwnerType.COMPANY, user.getCompanyId()))
				.stream().map(ContactGroup::getId).collect(Collectors.toList());
	}
}
