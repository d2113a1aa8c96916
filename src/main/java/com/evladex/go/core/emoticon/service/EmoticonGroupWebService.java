/*
 * Builds the emoticon picker's data in at most two read-only queries. It first loads the used
 * groups in their order, then loads all their emoticons in one batch. Each emoticon is attached to
 * its group's model, and every path is passed through ContextPathHolder.buildContextPath.
 */
package com.evladex.go.core.emoticon.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.emoticon.domain.Emoticon;
import com.evladex.go.core.emoticon.domain.EmoticonGroup;
import com.evladex.go.core.emoticon.model.EmoticonGroupModel;
import com.evladex.go.core.emoticon.repository.EmoticonGroupRepository;
import com.evladex.go.core.emoticon.repository.EmoticonRepository;

/**
 * The emoticon groups in use, with their emoticons.
 */
@Service
@Transactional(readOnly = true)
public class EmoticonGroupWebService {

	@Autowired
	private EmoticonGroupRepository emoticonGroupRepository;

	@Autowired
	private EmoticonRepository emoticonRepository;

	/**
	 * The group query fixes the order of the result, and the emoticon query fixes the order inside
	 * each group.
	 */
	public List<EmoticonGroupModel> getLists() {
		// A LinkedHashMap keeps the groups in query order while letting each emoticon find its
		// group by id.
		Map<Long, EmoticonGroupModel> groups = new LinkedHashMap<>();
		for (EmoticonGroup group : emoticonGroupRepository.findByUsedTrueOrderBySortOrderAscIdAsc()) {
			EmoticonGroupModel model = new EmoticonGroupModel();
			model.setId(group.getId());
			model.setName(group.getName());
			// A group with no icon path keeps a null icon URL, and buildContextPath is not called
			// for it.
			model.setIconUrl(group.getIconPath() == null ? null : ContextPathHolder.buildContextPath(group.getIconPath()));
			groups.put(group.getId(), model);
		}
		// When no group is in use, the second query is skipped, so an empty IN list is never sent
		// and the result is an empty list.
		if (!groups.isEmpty()) {
			for (Emoticon emoticon : emoticonRepository.findByGroupIdInOrderBySortOrderAscIdAsc(groups.keySet())) {
				EmoticonGroupModel.EmoticonModel model = new EmoticonGroupModel.EmoticonModel();
				model.setId(emoticon.getId());
				model.setName(emoticon.getName());
				model.setUrl(ContextPathHolder.buildContextPath(emoticon.getImagePath()));
				// The query filters on the fetched group ids, so this lookup finds a model for
				// each emoticon it returns.
				groups.get(emoticon.getGroupId()).getEmoticons().add(model);
			}
		}
		return new ArrayList<>(groups.values());
	}
}
