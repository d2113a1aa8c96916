package com.evladex.go.works.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletDocSessionModel;
import com.evladex.go.works.domain.model.AppletReferModel;

/**
 * The documents of linked applets: a consumer's readers see the producer's documents (the fields
 * it shows consumers), a producer's readers the consumer documents that link its documents.
 */
@Service
@Transactional(readOnly = true)
public class AppletDocIntegrationWebService extends AppletBaseService {

	public AppletDocSessionModel getProducerDoc(Long appletId, Long producerAppletId, Long producerDocId) {
		Applet producer = getProducer(getApplet(appletId, Access.READ), producerAppletId);
		AppletDoc doc = appletDocRepository.findOne(producerDocId);
		if (doc == null || !doc.getAppletId().equals(producerAppletId)) {
			throw new NotFoundException("document not found: " + producerDocId);
		}
		return (AppletDocSessionModel) exposed(producer, toModel(producer, doc, userId(), null));
	}

	/** The producer's document without its attachments and transitions. */
	public AppletDocSessionModel getProducerDocSummary(Long appletId, Long producerAppletId, Long producerDocId) {
		AppletDocSessionModel doc = getProducerDoc(appletId, producerAppletId, producerDocId);
		doc.setAttaches(null);
		doc.setActions(null);
		return doc;
	}

	public PageModel<AppletDocModel> getProducerDocs(Long appletId, Long producerAppletId, String wq, Pageable pageable) {
		Applet producer = getProducer(getApplet(appletId, Access.READ), producerAppletId);
		PageModel<AppletDocModel> page = page(producer, worksSearcher.find(producerAppletId, wq), pageable, userId(), null);
		page.getContent().forEach(doc -> exposed(producer, doc));
		return page;
	}

	/** The applets that link the document, each with the number of its documents that do. */
	public List<AppletReferModel> getIntegrationConsumers(Long appletId, Long docId) {
		getApplet(appletId, Access.READ);
		return getConsumers(appletId).stream().map(consumer -> {
			AppletReferModel refer = new AppletReferModel();
			refer.setAppletId(consumer.getId());
			refer.setName(consumer.getName());
			refer.setDocCount(worksSearcher.find(consumer.getId(), null).stream().filter(doc -> linkedDocIds(consumer, doc, appletId).contains(docId)).count());
			return refer;
		}).collect(Collectors.toList());
	}

	/** The consumer's documents q finds that link documents of the applet. */
	public PageModel<AppletDocModel> getConsumerDocs(Long appletId, Long consumerAppletId, String wq, Pageable pageable) {
		getApplet(appletId, Access.READ);
		Applet consumer = getApplet(consumerAppletId, Access.READ);
		getProducer(consumer, appletId);
		return page(consumer, worksSearcher.find(consumerAppletId, wq).stream().filter(doc -> !linkedDocIds(consumer, doc, appletId).isEmpty())
				.collect(Collectors.toList()), pageable, userId(), null);
	}
}
