/*
 * Sends text messages through SmsGatewayClient and reads them back, for their sender only. A send
 * checks the company setting and resolves the representative number. It then stores the message
 * and its receivers, files the attachments, hands it all to the gateway and stores the gateway's
 * id. Delivery is not pushed: reads through toInfo and the receiver listing first ask the gateway
 * about receivers still WAITING and write back the final states, which is why those reads need a
 * writable transaction.
 */
package com.evladex.go.sms.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.exception.NotFoundAttachException;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.sms.domain.SmsMessage;
import com.evladex.go.sms.domain.SmsReceiver;
import com.evladex.go.sms.domain.SmsRepNumber;
import com.evladex.go.sms.domain.model.SmsMessageInfoModel;
import com.evladex.go.sms.domain.model.SmsMessageModel;
import com.evladex.go.sms.domain.model.SmsReceiverModel;
import com.evladex.go.sms.repository.SmsMessageRepository;
import com.evladex.go.sms.repository.SmsReceiverRepository;
import com.evladex.go.sms.repository.SmsRepNumberRepository;

/**
 * Sending text messages through the SMS gateway and reading them back: each user sees only the
 * messages sent, with the delivery the gateway reports for each receiver.
 */
@Service
@Transactional
public class SmsMessageWebService {

	private static final Logger log = LoggerFactory.getLogger(SmsMessageWebService.class);

	/**
	 * Owner type under which attachments are filed against the message id.
	 */
	static final String ATTACH_OWNER_TYPE = "SMS";
	/**
	 * The longest text still sent as a plain SMS; 91 characters make it an LMS.
	 */
	static final int SMS_MAX_LENGTH = 90;
	/**
	 * Sort properties accepted from callers; createPage rejects any other, null included.
	 */
	private static final List<String> RECEIVER_SORTS = Arrays.asList("receiverName", "phoneNumber", "status", "reportedAt");
	private static final List<String> MESSAGE_SORTS = Arrays.asList("sendDate", "title", "content", "type");

	@Autowired
	private SmsMessageRepository messageRepository;
	@Autowired
	private SmsReceiverRepository receiverRepository;
	@Autowired
	private SmsRepNumberRepository repNumberRepository;
	@Autowired
	private SmsConfigWebService configWebService;
	@Autowired
	private SmsGatewayClient gatewayClient;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private SessionContext sessionContext;

	/**
	 * Sends the message from the named representative number (else the company's default) to the
	 * receivers; with files it is an MMS, above 90 characters an LMS.
	 *
	 * @throws UnauthorizedException when the company turned sending off
	 * @throws BadRequestException when text, receivers or the number are missing or wrong
	 * @throws IOException when the gateway does not take it
	 */
	@Transactional(rollbackFor = IOException.class)
	public SmsMessageInfoModel send(SmsMessageModel model) throws IOException {
		SessionUser user = sessionContext.getSessionUser();
		// A company with no settings row may send, because getConfig defaults to on.
		if (!configWebService.getConfig(user.getCompanyId()).isUse()) {
			throw new UnauthorizedException("sending SMS is off for the company");
		}
		if (StringUtil.isEmpty(model.getContent()) || model.getReceivers() == null || model.getReceivers().isEmpty()) {
			throw new BadRequestException("a message needs a text and receivers");
		}
		// A named callback is normalized so that it matches the stored form; an empty one takes
		// the default number, and a company with none fails below.
		SmsRepNumber callback = StringUtil.isEmpty(model.getCallback()) ? repNumberRepository.findFirstByCompanyIdAndDefaultNumberTrue(user.getCompanyId())
				: repNumberRepository.findByCompanyIdAndPhoneNumber(user.getCompanyId(), SmsConfigWebService.normalize(model.getCallback()));
		if (callback == null) {
			throw new BadRequestException("not a representative number of the company: " + model.getCallback());
		}
		// A null file list is treated like an empty one.
		List<AttachModel> attaches = model.getAttaches() == null ? new ArrayList<>() : model.getAttaches();

		SmsMessage message = new SmsMessage();
		message.setCompanyId(user.getCompanyId());
		message.setSenderId(user.getId());
		message.setSenderName(user.getName());
		message.setCallback(callback.getPhoneNumber());
		message.setTitle(model.getTitle());
		message.setContent(model.getContent());
		// Files outrank length: 200 characters with one file is MMS, 91 without files is LMS, 90
		// without files is SMS.
		message.setType(!attaches.isEmpty() ? SmsMessage.Type.MMS : model.getContent().length() > SMS_MAX_LENGTH ? SmsMessage.Type.LMS : SmsMessage.Type.SMS);
		// Saved first so its generated id can key the receiver rows and the attachments.
		message = messageRepository.save(message);

		List<String> numbers = new ArrayList<>();
		for (SmsReceiverModel receiverModel : model.getReceivers()) {
			SmsReceiver receiver = new SmsReceiver();
			receiver.setMessageId(message.getId());
			receiver.setReceiverName(receiverModel.getReceiverName());
			// A bad receiver number throws the unchecked BadRequestException, so the transaction
			// rolls back the rows saved so far.
			receiver.setPhoneNumber(SmsConfigWebService.normalize(receiverModel.getPhoneNumber()));
			receiverRepository.save(receiver);
			numbers.add(receiver.getPhoneNumber());
		}
		List<String> fileNames = new ArrayList<>();
		for (AttachModel attach : attaches) {
			// Each file is read from its temporary upload on the given host and stored for the
			// message; the gateway gets the stored names.
			File temp = attachFileHelper.getTempFile(attach.getHostId(), attach.getPath());
			fileNames.add(attachFileHelper.saveAttachFile(temp, attach.getName(), ATTACH_OWNER_TYPE, message.getId(), user.getId()).getName());
		}
		// The gateway call comes last; an IOException here rolls back the message and receiver
		// rows through rollbackFor.
		message.setGatewayId(gatewayClient.send(message.getCallback(), message.getTitle(), message.getContent(), numbers, fileNames));
		// Receivers start WAITING, so toInfo may already ask the gateway for a report.
		return toInfo(messageRepository.save(message));
	}

	/** One of the session user's messages, with its delivery as reported now. */
	public SmsMessageInfoModel get(Long smsMessageId) {
		return toInfo(getOwn(smsMessageId));
	}

	public PageModel<SmsReceiverModel> getReceiversByMessage(Long smsMessageId, int page, int offset, String property, String direction) {
		SmsMessage message = getOwn(smsMessageId);
		// Refreshed before paging so the page shows current states.
		refreshDelivery(message);
		Page<SmsReceiver> receivers = receiverRepository.findByMessageId(message.getId(), createPage(page, offset, direction, property, RECEIVER_SORTS));
		return new PageModel<>(receivers.getContent().stream().map(SmsMessageWebService::toModel).collect(Collectors.toList()),
				new PageInfo(page, offset, receivers.getTotalElements()));
	}

	/** Removes the message from the sender's list. */
	public void delete(Long smsMessageId) {
		// Soft delete: the row stays, but findByIdAndDeletedFalse no longer finds it.
		SmsMessage message = getOwn(smsMessageId);
		message.setDeleted(true);
		messageRepository.save(message);
	}

	/**
	 * The session user's messages, optionally those whose text (searchType "content", the default)
	 * or receiver name or number (searchType "receiver") holds the keyword, sent from fromDate and
	 * before toDate.
	 */
	public PageModel<SmsMessageInfoModel> getSmsStatByUser(int page, int offset, String searchType, String keyword, String property, String direction,
			Date fromDate, Date toDate) {
		// A null searchType is allowed and searches the content.
		if (searchType != null && !"content".equals(searchType) && !"receiver".equals(searchType)) {
			throw new BadRequestException("searchType must be content or receiver");
		}
		// Read once here, because the lambda runs later, inside the query.
		Long senderId = sessionContext.getSessionUserId();
		Specification<SmsMessage> spec = (root, query, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			// Only the user's own messages that are not deleted.
			predicates.add(cb.equal(root.get("senderId"), senderId));
			predicates.add(cb.isFalse(root.get("deleted")));
			// fromDate is inclusive and toDate exclusive, so a range from one midnight to the next
			// covers just that day.
			if (fromDate != null) {
				predicates.add(cb.greaterThanOrEqualTo(root.get("sendDate"), fromDate));
			}
			if (toDate != null) {
				predicates.add(cb.lessThan(root.get("sendDate"), toDate));
			}
			if (StringUtil.isNotEmpty(keyword)) {
				// Matches the keyword anywhere; text and names ignore case, while phone numbers
				// are compared as stored.
				String like = "%" + keyword.toLowerCase() + "%";
				if ("receiver".equals(searchType)) {
					// A subquery of the ids of messages with a matching receiver, so a message
					// with several matching receivers is still listed once.
					Subquery<Long> receivers = query.subquery(Long.class);
					Root<SmsReceiver> receiver = receivers.from(SmsReceiver.class);
					receivers.select(receiver.get("messageId")).where(cb.or(cb.like(cb.lower(receiver.get("receiverName")), like),
							cb.like(receiver.get("phoneNumber"), like)));
					predicates.add(root.get("id").in(receivers));
				} else {
					predicates.add(cb.like(cb.lower(root.get("content")), like));
				}
			}
			return cb.and(predicates.toArray(new Predicate[0]));
		};
		// Each message on the page goes through toInfo, which may call the gateway once per
		// message.
		Page<SmsMessage> messages = messageRepository.findAll(spec, createPage(page, offset, direction, property, MESSAGE_SORTS));
		return new PageModel<>(messages.getContent().stream().map(this::toInfo).collect(Collectors.toList()),
				new PageInfo(page, offset, messages.getTotalElements()));
	}

	/**
	 * @throws NotFoundReportException when the message is not one of the session user's
	 * @throws NotFoundAttachException when the attachment is not the message's
	 * @throws NotFoundAttachFileException when its file is gone
	 */
	@Transactional(readOnly = true)
	public AttachFile getSmsMessageAttachFile(Long smsMessageId, Long attachId) {
		SmsMessage message = messageRepository.findByIdAndDeletedFalse(smsMessageId);
		// Another user's message is reported as absent rather than forbidden.
		if (message == null || !message.getSenderId().equals(sessionContext.getSessionUserId())) {
			throw new NotFoundReportException("no such message: " + smsMessageId);
		}
		AttachFile attach;
		try {
			attach = attachFileHelper.getAttachFile(ATTACH_OWNER_TYPE, message.getId(), attachId);
		} catch (NotFoundException e) {
			// Rethrown as the attachment-specific not-found type.
			throw new NotFoundAttachException(e.getMessage());
		}
		// The attachment record can exist while its file is missing.
		if (!attachFileHelper.getFile(attach).isFile()) {
			throw new NotFoundAttachFileException("the attachment's file is gone: " + attachId);
		}
		return attach;
	}

	private SmsMessage getOwn(Long smsMessageId) {
		SmsMessage message = messageRepository.findByIdAndDeletedFalse(smsMessageId);
		// Same ownership rule as the attachment lookup; used by get, the receiver listing and
		// delete.
		if (message == null || !message.getSenderId().equals(sessionContext.getSessionUserId())) {
			throw new NotFoundException("no such message: " + smsMessageId);
		}
		return message;
	}

	/** Takes the gateway's report for the receivers still waiting; they stay waiting while it gives none. */
	private void refreshDelivery(SmsMessage message) {
		List<SmsReceiver> waiting = receiverRepository.findByMessageIdAndStatus(message.getId(), SmsReceiver.Status.WAITING);
		// There is nothing to ask when every receiver is final or the gateway returned no id.
		if (waiting.isEmpty() || message.getGatewayId() == null) {
			return;
		}
		Map<String, String> report;
		// A gateway failure is only logged, and the read goes on with the stored states.
		try {
			report = gatewayClient.report(message.getGatewayId());
		} catch (IOException e) {
			log.warn("no delivery report for SMS {}: {}", message.getId(), e.getMessage());
			return;
		}
		for (SmsReceiver receiver : waiting) {
			String state = report.get(receiver.getPhoneNumber());
			// Only final states are taken; WAITING, an unknown value or a number missing from the
			// report leaves the row waiting for the next read.
			if ("DELIVERED".equals(state) || "FAILED".equals(state)) {
				receiver.setStatus(SmsReceiver.Status.valueOf(state));
				receiver.setReportedAt(new Date());
				receiverRepository.save(receiver);
			}
		}
	}

	private static PageRequest createPage(int page, int offset, String direction, String property, List<String> properties) {
		// Rejects unknown sort properties, negative pages and page sizes below 1 before PageUtil
		// builds the request.
		if (!properties.contains(property) || page < 0 || offset < 1) {
			throw new BadRequestException("cannot page by " + property);
		}
		return PageUtil.createPage(page, offset, direction, property);
	}

	private SmsMessageInfoModel toInfo(SmsMessage message) {
		// Refreshed first so the counts below reflect the latest report.
		refreshDelivery(message);
		SmsMessageInfoModel info = new SmsMessageInfoModel();
		info.setId(message.getId());
		info.setSenderName(message.getSenderName());
		info.setCallback(message.getCallback());
		info.setTitle(message.getTitle());
		info.setContent(message.getContent());
		info.setType(message.getType().name());
		info.setSendDate(message.getSendDate());
		// Four count queries per message: the total and one per state.
		info.setReceiverCount(receiverRepository.countByMessageId(message.getId()));
		info.setDeliveredCount(receiverRepository.countByMessageIdAndStatus(message.getId(), SmsReceiver.Status.DELIVERED));
		info.setFailedCount(receiverRepository.countByMessageIdAndStatus(message.getId(), SmsReceiver.Status.FAILED));
		info.setWaitingCount(receiverRepository.countByMessageIdAndStatus(message.getId(), SmsReceiver.Status.WAITING));
		info.setAttaches(attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, message.getId()).stream().map(AttachModel::new).collect(Collectors.toList()));
		return info;
	}

	/**
	 * The status is given as the enum name, for example "DELIVERED".
	 */
	private static SmsReceiverModel toModel(SmsReceiver receiver) {
		SmsReceiverModel model = new SmsReceiverModel();
		model.setReceiverName(receiver.getReceiverName());
		model.setPhoneNumber(receiver.getPhoneNumber());
		model.setStatus(receiver.getStatus().name());
		model.setReportedAt(receiver.getReportedAt());
		return model;
	}
}
