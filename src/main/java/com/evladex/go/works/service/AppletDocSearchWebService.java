package com.evladex.go.works.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletActivity;
import com.evladex.go.works.domain.model.AppletDocModel;

/**
 * Lists an applet's documents that a query finds in the works index (see WorksSearcher).
 */
@Service
@Transactional(readOnly = true)
public class AppletDocSearchWebService extends AppletBaseService {

	public PageModel<AppletDocModel> search(Long appletId, Long subFormId, String wq, Pageable pageable) {
		return search(appletId, subFormId, wq, pageable, userId());
	}

	public PageModel<AppletDocModel> search(Long appletId, Long subFormId, String wq, Pageable pageable, Long userId) {
		Applet applet = getApplet(appletId, userId, Access.READ);
		return page(applet, worksSearcher.find(appletId, wq), pageable, userId, subFormId);
	}

	/** Puts the number of their activities into the documents. */
	public void putActivityInfo(List<AppletDocModel> docs) {
		docs.forEach(doc -> doc.setActivityCount(appletActivityRepository.countByDocIdAndType(doc.getId(), AppletActivity.Type.ACTIVITY)));
	}

	/** At most size documents, those matching the query's words best first. */
	public List<AppletDocModel> searchBasedOnScore(Long appletId, String wq, int size) {
		Applet applet = getApplet(appletId, Access.READ);
		return worksSearcher.findByScore(appletId, wq, size).stream().map(doc -> toModel(applet, doc, userId(), null)).collect(Collectors.toList());
	}
}
