/*
 * Maps Open API document calls onto the web document services and copies their results into the v1
 * shapes. Reads and deletes go through doc, which loads the document through as and answers not
 * found when it belongs to another applet. Adds and updates go through docModel, which rejects any
 * value keyed by a cid that blindCids returns for the user and builds a bare AppletDocModel with
 * only the id, the applet id and the values.
 */
package com.evladex.go.works.openapi2.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.openapi2.model.AppletDocDetailV1Model;
import com.evladex.go.works.openapi2.model.AppletDocEditV1Model;
import com.evladex.go.works.openapi2.model.AppletDocV1Model;
import com.evladex.go.works.service.AppletBaseService;
import com.evladex.go.works.service.AppletDocSearchWebService;
import com.evladex.go.works.service.AppletDocWebService;

/**
 * An applet's documents through the Open API v2, as the token's user (the same rules as his own
 * use of them); values go only to the fields editable by him (see AppletFormV1Model).
 */
@Service
@Transactional
public class AppletDocOpenApiService extends AppletBaseService {

	@Autowired
	private AppletDocWebService appletDocWebService;
	@Autowired
	private AppletDocSearchWebService appletDocSearchWebService;

	@Transactional(readOnly = true)
	public PageModel<AppletDocV1Model> getAppletDocs(Long userId, Long appletId, String q, Pageable pageable) {
		// The second search argument is passed as null; only the content is copied into v1 models,
		// and the page info is reused as is.
		PageModel<AppletDocModel> docs = appletDocSearchWebService.search(appletId, null, q, pageable, userId);
		return new PageModel<>(docs.getContent().stream().map(doc -> copy(doc, new AppletDocV1Model())).collect(Collectors.toList()), docs.getPageInfo());
	}

	@Transactional(readOnly = true)
	public AppletDocDetailV1Model getAppletDoc(Long userId, Long appletId, Long docId) {
		return copy(doc(userId, appletId, docId), new AppletDocDetailV1Model());
	}

	public AppletDocDetailV1Model addDoc(Long userId, Long appletId, AppletDocEditV1Model model) {
		return copy(appletDocWebService.addDoc(docModel(userId, appletId, null, model), userId), new AppletDocDetailV1Model());
	}

	/** Changes the values given, the others kept. */
	public AppletDocDetailV1Model updateDoc(Long userId, Long appletId, Long docId, AppletDocEditV1Model model) {
		// The built model carries only the values sent, and true goes as updateDoc's second
		// argument.
		return copy(appletDocWebService.updateDoc(docModel(userId, appletId, docId, model), true, userId), new AppletDocDetailV1Model());
	}

	public void deleteAppletDocs(Long userId, Long appletId, Long docId) {
		// Called only for its check: it throws when the document is not in this applet, so
		// deleteDoc is never reached for another applet's document.
		doc(userId, appletId, docId);
		appletDocWebService.deleteDoc(docId, userId);
	}

	private AppletDocModel doc(Long userId, Long appletId, Long docId) {
		AppletDocModel doc = as(userId, () -> appletDocWebService.getAppletDoc(docId, null));
		// A document id that exists under another applet still fails here; for example, doc 7 of
		// applet 2 asked for under applet 3 throws NotFoundException.
		if (!doc.getAppletId().equals(appletId)) {
			throw new NotFoundException("document not found: " + docId);
		}
		return doc;
	}

	/** The document of the values, if they are all of fields editable by the user. */
	private AppletDocModel docModel(Long userId, Long appletId, Long docId, AppletDocEditV1Model edit) {
		List<String> blind = blindCids(getApplet(appletId, userId, Access.READ), userId);
		// Stops at the first blinded key, so the error names one field even when several are
		// blinded, and nothing is written before this check passes.
		edit.getValues().keySet().stream().filter(blind::contains).findFirst().ifPresent(cid -> {
			throw new InvalidArgumentException("the field " + cid + " is not editable");
		});
		AppletDocModel model = new AppletDocModel();
		model.setId(docId);
		model.setAppletId(appletId);
		model.setValues(edit.getValues());
		return model;
	}
}
