/*
 * Serves the public API's document calls by looking up the applet's creator and handing each call
 * to the document or search service with that creator's id. Every call therefore needs an existing
 * applet: a null applet id, or one with no applet, ends in NotFoundException before any other work
 * is done.
 */
package com.evladex.go.works.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletDocModel;

/**
 * The public API's documents (the admin side's /public, open to the addresses of
 * "public_access_ips", without a sign-in): read and written as the applet's maker.
 */
@Service
@Transactional
public class PublicAppletDocWebService extends AppletBaseService {

	@Autowired
	private AppletDocWebService appletDocWebService;
	@Autowired
	private AppletDocSearchWebService appletDocSearchWebService;

	public AppletDocModel addDoc(AppletDocModel model) {
		return appletDocWebService.addDoc(model, maker(model.getAppletId()));
	}

	public void updateDoc(AppletDocModel model) {
		appletDocWebService.updateDoc(model, false, maker(model.getAppletId()));
	}

	@Transactional(readOnly = true)
	public AppletDocModel getDoc(Long docId) {
		// The document is loaded only to learn its applet id. A null id or an unknown document
		// leaves maker with null, which throws NotFoundException.
		AppletDoc doc = docId == null ? null : appletDocRepository.findOne(docId);
		return as(maker(doc == null ? null : doc.getAppletId()), () -> appletDocWebService.getAppletDoc(docId, null));
	}

	@Transactional(readOnly = true)
	public PageModel<AppletDocModel> search(Long appletId, String wq, int page, int size, String direction, String sort) {
		// maker runs as an argument, so a null or unknown applet fails before the search starts.
		return appletDocSearchWebService.search(appletId, null, wq, PageUtil.createPage(page, size, direction, sort), maker(appletId));
	}

	/**
	 * Returns the applet's creator id, which each call passes on as its last argument.
	 */
	private Long maker(Long appletId) {
		Applet applet = appletId == null ? null : appletRepository.findOne(appletId);
		if (applet == null) {
			throw new NotFoundException("applet not found: " + appletId);
		}
		return applet.getCreatorId();
	}
}
