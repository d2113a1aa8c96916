package com.evladex.go.core.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.AddOnChannel;
import com.evladex.go.core.repository.AddOnChannelRepository;

/**
 * The add-on channels a company uses.
 */
@Service
@Transactional(readOnly = true)
public class AddOnChannelService {

	@Autowired
	private AddOnChannelRepository addOnChannelRepository;

	/** Codes of the company's channels in use that show in the mini GNB. */
	public List<String> getUseMiniGnbAddOnChannelCodes(Long companyId) {
		return getUseMiniGnbAddOnChannels(companyId).stream().map(AddOnChannel::getCode).collect(Collectors.toList());
	}

	public List<AddOnChannel> getUseMiniGnbAddOnChannels(Long companyId) {
		return addOnChannelRepository.findByCompanyIdAndUsedTrueOrderByIdAsc(companyId).stream()
				.filter(AddOnChannel::isUseMiniGnb).collect(Collectors.toList());
	}

	/** Whether a channel in use syncs the company's org chart. */
	public boolean isOrgSyncable(Long companyId) {
		return addOnChannelRepository.findByCompanyIdAndUsedTrueOrderByIdAsc(companyId).stream().anyMatch(AddOnChannel::isOrgSync);
	}
}
