/*
 * Reads and saves one user's mail settings. Most setters go through change, which loads the
 * WcfUserInfoEtc row, applies one mutation and saves it. The auto-reply, spam, vCard and forward
 * settings sit in that row as text that settingsManager writes from models and reads back into
 * them. Signatures, last recipients, filters and external POP3 accounts live in their own
 * repositories, and each single-row lookup by id also matches the user, raising NotFoundException
 * otherwise. Saving auto-reply, spam, forwarding or filters ends with pushRules, which rebuilds
 * the whole rule set from stored data; applyFilter runs filters over mail already in a folder
 * through IMAP.
 */
package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.MailSenderModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailFilter;
import com.evladex.go.mail.domain.MailSign;
import com.evladex.go.mail.domain.WcfLastRcpt;
import com.evladex.go.mail.domain.WcfPop3;
import com.evladex.go.mail.domain.WcfUserInfoEtc;
import com.evladex.go.mail.domain.model.ExternalMailModel;
import com.evladex.go.mail.domain.model.MailAutoReplyModel;
import com.evladex.go.mail.domain.model.MailDefineForwardModel;
import com.evladex.go.mail.domain.model.MailFilterApplyModel;
import com.evladex.go.mail.domain.model.MailFilterCondModel;
import com.evladex.go.mail.domain.model.MailFilterModel;
import com.evladex.go.mail.domain.model.MailForwardModel;
import com.evladex.go.mail.domain.model.MailForwardSimpleModel;
import com.evladex.go.mail.domain.model.MailSpamModel;
import com.evladex.go.mail.domain.model.MailVcardModel;
import com.evladex.go.mail.domain.model.SignDataModel;
import com.evladex.go.mail.domain.model.SignModel;
import com.evladex.go.mail.domain.model.SignSettingModel;
import com.evladex.go.mail.domain.model.WcfLastRcptModel;
import com.evladex.go.mail.domain.model.WcfUserInfoEtcModel;
import com.evladex.go.mail.model.ExternalMailListModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.model.WcfPop3Model;
import com.evladex.go.mail.repository.MailFilterRepository;
import com.evladex.go.mail.repository.MailSignRepository;
import com.evladex.go.mail.repository.WcfLastRcptRepository;
import com.evladex.go.mail.repository.WcfPop3Repository;
import com.evladex.go.mail.service.ladmin.MailAdminClient;
import com.sun.mail.imap.IMAPFolder;

import lombok.extern.slf4j.Slf4j;

/**
 * A user's mail settings: rows of his (WcfUserInfoEtc, signatures, last recipients, filters,
 * external accounts). Those the mail server applies at delivery (auto-reply, forwarding, filters,
 * blocked senders) are handed to its admin side at each change (pushRules).
 */
@Slf4j
@Service
public class MailSettingWebService {

	/**
	 * The page size of the paged getLastRcptList.
	 */
	private static final int LAST_RCPT_PAGE = 20;

	@Autowired
	private WcfUserInfoEtcManager settingsManager;

	@Autowired
	private UserService userService;

	@Autowired
	private MailUserManager mailUserManager;

	@Autowired
	private MailSignRepository signRepository;

	@Autowired
	private WcfLastRcptRepository lastRcptRepository;

	@Autowired
	private MailFilterRepository filterRepository;

	@Autowired
	private WcfPop3Repository pop3Repository;

	@Autowired
	private MailPop3WebService pop3WebService;

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private MailAdminClient mailAdminClient;

	public WcfUserInfoEtcModel getUserInfoEtc(Long userId) {
		WcfUserInfoEtcModel model = new WcfUserInfoEtcModel();
		BeanUtils.copyProperties(settingsManager.getByUserId(userId), model);
		return model;
	}

	public void saveUserInfoEtc(Long userId, WcfUserInfoEtcModel model) {
		// Every model property with a matching name overwrites the row, null values included.
		change(userId, settings -> BeanUtils.copyProperties(model, settings));
	}

	public void saveUserInfoReadMode(Long userId, String readMode) {
		change(userId, settings -> settings.setReadMode(readMode));
	}

	public void saveUserInfoPageBase(Long userId, Long pageBase) {
		change(userId, settings -> settings.setPageLineCnt(pageBase));
	}

	public void saveUserInfoAutoSave(Long userId, Long term) {
		change(userId, settings -> settings.setAutoSaveTerm(term));
	}

	/**
	 * The consumer mutates the stored row in place, and the row as saved is returned; fields the
	 * consumer leaves alone keep their stored values.
	 */
	private WcfUserInfoEtc change(Long userId, Consumer<WcfUserInfoEtc> change) {
		WcfUserInfoEtc settings = settingsManager.getByUserId(userId);
		change.accept(settings);
		return settingsManager.save(settings);
	}

	/** The addresses the user sent mail to, the latest first, a page of twenty (pages from 0). */
	public List<String> getLastRcptList(Long userId, int page) {
		List<String> addresses = lastRcptRepository.findByUserIdOrderBySentAtDesc(userId).stream().map(WcfLastRcpt::getAddress).collect(Collectors.toList());
		// Every row is loaded, and both ends of the slice are clamped to the size. With 45
		// addresses, page 2 gives subList(40, 45) and page 3 gives subList(45, 45), which is
		// empty. A negative page gives a negative start, which subList rejects with
		// IndexOutOfBoundsException.
		return addresses.subList(Math.min(page * LAST_RCPT_PAGE, addresses.size()), Math.min((page + 1) * LAST_RCPT_PAGE, addresses.size()));
	}

	public List<WcfLastRcptModel> getLastRcptList(Long userId) {
		return lastRcptRepository.findByUserIdOrderBySentAtDesc(userId).stream().map(rcpt -> {
			WcfLastRcptModel model = new WcfLastRcptModel();
			model.setRcptSeq(rcpt.getId());
			model.setAddress(rcpt.getAddress());
			model.setLastSendDate(rcpt.getSentAt());
			return model;
		}).collect(Collectors.toList());
	}

	@Transactional
	public void deleteLastRcptList(Long userId, List<Long> seqList) {
		// Only the user's own rows are candidates, so ids in seqList that belong to other users
		// delete nothing.
		lastRcptRepository.delete(lastRcptRepository.findByUserIdOrderBySentAtDesc(userId).stream().filter(rcpt -> seqList.contains(rcpt.getId()))
				.collect(Collectors.toList()));
	}

	/** Keeps the addresses a message went to as the user's last recipients. */
	public void recordRecipients(Long userId, Address[] addresses) {
		// A null array records nothing. Each address is cast to InternetAddress, and
		// toUnicodeString includes the personal name when one is set.
		for (Address address : addresses == null ? new Address[0] : addresses) {
			String text = ((InternetAddress) address).toUnicodeString();
			// The lookup ignores case, so sending again to a known address moves that row's sent
			// time forward rather than adding a second row.
			WcfLastRcpt rcpt = lastRcptRepository.findFirstByUserIdAndAddressIgnoreCase(userId, text);
			if (rcpt == null) {
				rcpt = new WcfLastRcpt();
				rcpt.setUserId(userId);
				rcpt.setAddress(text);
			}
			rcpt.setSentAt(new Date());
			lastRcptRepository.save(rcpt);
		}
	}

	public SignSettingModel getSign(Long userId) {
		WcfUserInfoEtc settings = settingsManager.getByUserId(userId);
		SignSettingModel model = new SignSettingModel();
		model.setSignUse(settings.isSignUse());
		model.setSignOutside(settings.isSignOutside());
		model.setSignList(getSignDataList(userId));
		return model;
	}

	public void saveSign(Long userId, boolean signUse, boolean signOutside) {
		change(userId, settings -> {
			settings.setSignUse(signUse);
			settings.setSignOutside(signOutside);
		});
	}

	public List<SignModel> getSignDataList(Long userId) {
		return signRepository.findByUserIdOrderById(userId).stream().map(sign -> toSign(sign, new SignModel())).collect(Collectors.toList());
	}

	public SignDataModel getSignData(Long userId, long signSeq) {
		MailSign sign = getSignRow(userId, signSeq);
		SignDataModel model = toSign(sign, new SignDataModel());
		model.setSignContent(sign.getContent());
		return model;
	}

	private static <T extends SignModel> T toSign(MailSign sign, T model) {
		model.setSignSeq(sign.getId());
		model.setSignName(sign.getName());
		model.setDefaultSign(sign.isDefaultSign());
		return model;
	}

	/** Saves a new signature, or the user's one of the signSeq; the first one is his default. */
	public void saveSignData(Long userId, SignDataModel model) {
		// A null signSeq creates a new signature; any other id must be one of this user's, or
		// NotFoundException is raised.
		MailSign sign = model.getSignSeq() == null ? new MailSign() : getSignRow(userId, model.getSignSeq());
		sign.setUserId(userId);
		sign.setName(model.getSignName());
		sign.setContent(model.getSignContent());
		// A signature keeps its default flag. A new one becomes default only when the user has no
		// signatures yet, and the check runs before the save, so the first signature sees an empty
		// list.
		sign.setDefaultSign(sign.isDefaultSign() || signRepository.findByUserIdOrderById(userId).isEmpty());
		signRepository.save(sign);
	}

	public void deleteSignData(Long userId, long signSeq) {
		// Deleting the default signature leaves none marked default, and getDefaultSignContent
		// then returns null.
		signRepository.delete(getSignRow(userId, signSeq));
	}

	@Transactional
	public void deleteAllSignData(Long userId) {
		signRepository.delete(signRepository.findByUserIdOrderById(userId));
	}

	@Transactional
	public void setSignDefault(Long userId, long signSeq) {
		// Called only for its NotFoundException, so an id the user does not own changes no flags.
		getSignRow(userId, signSeq);
		for (MailSign sign : signRepository.findByUserIdOrderById(userId)) {
			// The chosen row was found above, so it ends up the only default and all others are
			// cleared.
			sign.setDefaultSign(sign.getId() == signSeq);
			signRepository.save(sign);
		}
	}

	public String getSignDataContent(Long userId, long signSeq) {
		return getSignRow(userId, signSeq).getContent();
	}

	/** The default signature that new mail carries, or null when the user does not use one. */
	public String getDefaultSignContent(Long userId) {
		// A stored default is ignored while signUse is off. If several rows are flagged, the
		// lowest id wins, because the list is ordered by id.
		if (!settingsManager.getByUserId(userId).isSignUse()) {
			return null;
		}
		return signRepository.findByUserIdOrderById(userId).stream().filter(MailSign::isDefaultSign).map(MailSign::getContent).findFirst().orElse(null);
	}

	private MailSign getSignRow(Long userId, long signSeq) {
		MailSign sign = signRepository.findFirstByIdAndUserId(signSeq, userId);
		if (sign == null) {
			throw new NotFoundException("no signature " + signSeq);
		}
		return sign;
	}

	/** The addresses the user may send from: his own, then those of his external accounts. */
	public List<MailSenderModel> getMailSenderList(Long userId) {
		User user = userService.get(userId);
		List<MailSenderModel> senders = new ArrayList<>();
		// The user's own address always comes first. Accounts with an empty email are left out,
		// and every entry carries the user's name.
		senders.add(new MailSenderModel(user.getName(), user.getEmail()));
		pop3Repository.findByUserIdOrderById(userId).stream().filter(account -> StringUtil.isNotEmpty(account.getEmail()))
				.forEach(account -> senders.add(new MailSenderModel(user.getName(), account.getEmail())));
		return senders;
	}

	public MailAutoReplyModel getAutoReply(Long userId) {
		return settingsManager.read(settingsManager.getByUserId(userId).getAutoReply(), MailAutoReplyModel.class);
	}

	public void saveAutoReply(Long userId, MailAutoReplyModel model) {
		change(userId, settings -> settings.setAutoReply(settingsManager.write(model)));
		// pushRules runs after the save, so it reads the new auto-reply from the stored row.
		pushRules(userId);
	}

	public MailSpamModel getSpamInfo(Long userId) {
		return settingsManager.read(settingsManager.getByUserId(userId).getSpam(), MailSpamModel.class);
	}

	public void saveSpamInfo(Long userId, MailSpamModel model) {
		change(userId, settings -> settings.setSpam(settingsManager.write(model)));
		pushRules(userId);
	}

	public MailVcardModel getVcardInfo(Long userId) {
		return settingsManager.read(settingsManager.getByUserId(userId).getVcard(), MailVcardModel.class);
	}

	public void saveVcardInfo(Long userId, MailVcardModel model) {
		change(userId, settings -> settings.setVcard(settingsManager.write(model)));
	}

	public MailForwardModel getForwardInfo(Long userId) {
		MailForwardModel model = settingsManager.read(settingsManager.getByUserId(userId).getForward(), MailForwardModel.class);
		// useForwarding is asked of MailUserManager for the user's mail account on every read,
		// overriding whatever the stored text held.
		model.setUseForwarding(mailUserManager.useForwardingAddress(userService.get(userId).getMailUser()));
		return model;
	}

	public void saveAllForwardInfo(Long userId, MailForwardSimpleModel simple) {
		// Starting from the current model keeps defineForward and the other fields, so only the
		// list and the keep flag change. The useForwarding value that getForwardInfo filled in is
		// written into the stored text as well.
		MailForwardModel model = getForwardInfo(userId);
		model.setForwardList(simple.getForwardList());
		model.setKeepCopy(simple.isKeepCopy());
		change(userId, settings -> settings.setForward(settingsManager.write(model)));
		pushRules(userId);
	}

	public void saveDefineForwardInfo(Long userId, MailDefineForwardModel define) {
		// As in saveAllForwardInfo, only defineForward changes; the address list and keepCopy are
		// kept.
		MailForwardModel model = getForwardInfo(userId);
		model.setDefineForward(define);
		change(userId, settings -> settings.setForward(settingsManager.write(model)));
		pushRules(userId);
	}

	public MailFilterModel getFilter(Long userId) {
		MailFilterModel model = new MailFilterModel();
		model.setFilterList(filterRepository.findByUserIdOrderById(userId).stream().map(MailSettingWebService::toFilter).collect(Collectors.toList()));
		return model;
	}

	public MailFilterCondModel getFilterCond(Long userId, Long condSeq) {
		return toFilter(getFilterRow(userId, condSeq));
	}

	private static MailFilterCondModel toFilter(MailFilter filter) {
		MailFilterCondModel model = new MailFilterCondModel();
		BeanUtils.copyProperties(filter, model);
		model.setCondSeq(filter.getId());
		return model;
	}

	private MailFilter getFilterRow(Long userId, Long condSeq) {
		// The row is found by id alone and then checked for the user, so another user's filter id
		// gives the same NotFoundException as a missing one.
		MailFilter filter = filterRepository.findOne(condSeq);
		if (filter == null || !filter.getUserId().equals(userId)) {
			throw new NotFoundException("no filter " + condSeq);
		}
		return filter;
	}

	/** Saves a new filter, or the user's one of the condSeq. */
	public void saveFilter(Long userId, MailFilterCondModel model) {
		MailFilter filter = model.getCondSeq() == null ? new MailFilter() : getFilterRow(userId, model.getCondSeq());
		// id is excluded from the copy, so the row keeps its own key; userId is then set from the
		// caller.
		BeanUtils.copyProperties(model, filter, "id");
		filter.setUserId(userId);
		filterRepository.save(filter);
		pushRules(userId);
	}

	@Transactional
	public void deleteFilters(Long userId, Long[] condSeqs) {
		// Each id is checked just before its delete, so an unknown id throws NotFoundException
		// partway through and pushRules is not reached.
		Arrays.stream(condSeqs).map(seq -> getFilterRow(userId, seq)).forEach(filterRepository::delete);
		pushRules(userId);
	}

	/** Moves the folder's mail that each filter takes (in the order given) to its folder. */
	public void applyFilter(Long userId, MailFilterApplyModel apply) {
		StoreConnectModel model = new StoreConnectModel(userService.get(userId).getEmail());
		MailMessageListCondModel cond = new MailMessageListCondModel();
		// With no folder name given, the filters run over INBOX.
		cond.setFolder(StringUtil.nvl(apply.getFolderName(), TMailStore.INBOX));
		for (Long seq : apply.getCondSeqs()) {
			MailFilter filter = getFilterRow(userId, seq);
			// The folder is searched again for each filter, so mail an earlier filter moved is not
			// seen by a later one. A message matches when its sender contains the filter's
			// fromAddress and its subject contains the filter's subject, both ignoring case. A
			// null filter field becomes empty text and matches anything, while a message with no
			// sender never matches. E.g. fromAddress shop with a null subject takes every message
			// whose sender contains shop.
			Long[] uids = connector.run(model, store -> messageService.search(store, cond)).stream()
					.filter(message -> StringUtils.containsIgnoreCase(message.getFrom(), StringUtils.defaultString(filter.getFromAddress()))
							&& StringUtils.containsIgnoreCase(StringUtils.defaultString(message.getSubject()), StringUtils.defaultString(filter.getSubject())))
					.map(message -> message.getUid()).toArray(Long[]::new);
			// When nothing matches, the move is skipped and no folder is opened for it.
			if (uids.length > 0) {
				messageService.onMessages(model, cond.getFolder(), uids, (store, folder, messages) -> {
					IMAPFolder target = store.getFolder(filter.getTargetFolder());
					// The target folder is created on first use, so the move does not fail for
					// lack of it.
					if (!target.exists()) {
						target.create(Folder.HOLDS_MESSAGES);
					}
					folder.moveMessages(messages, target);
				});
			}
		}
	}

	/**
	 * Hands the user's delivery rules to the mail server's admin side: the auto-reply when it is on,
	 * forwarding (to every address, or from designated senders) and whether the mailbox keeps a copy,
	 * the filters and the blocked senders (to Spam). Not reached, it is told at the next change.
	 */
	public void pushRules(Long userId) {
		User user = userService.get(userId);
		Map<String, Object> rules = new LinkedHashMap<>();
		MailAutoReplyModel reply = getAutoReply(userId);
		// An auto-reply that is off is sent as null, so the reply key is always present.
		rules.put("reply", reply.isAutoReplyUse() ? reply : null);
		MailForwardModel forward = getForwardInfo(userId);
		List<Map<String, String>> forwards = new ArrayList<>();
		// Forward rules are built only while MailUserManager allows forwarding. Each listed
		// address gets a rule with an empty from, and each designated sender gets one to the
		// single forwardAddress. E.g. list [a, b] with senders [x] to c gives ("", a), ("", b),
		// (x, c).
		if (forward.isUseForwarding()) {
			for (String address : forward.getForwardList() == null ? new ArrayList<String>() : forward.getForwardList()) {
				forwards.add(forwardRule("", address));
			}
			MailDefineForwardModel define = forward.getDefineForward();
			if (define != null && define.getFromList() != null && StringUtil.isNotEmpty(define.getForwardAddress())) {
				define.getFromList().forEach(from -> forwards.add(forwardRule(from, define.getForwardAddress())));
			}
		}
		rules.put("forwards", forwards);
		// keep is false only when forwarding is on, the list has addresses and keepCopy is off;
		// forwarding by designated sender alone never clears it. E.g. forwarding on, list [a] and
		// keepCopy off give false, while an empty list gives true.
		rules.put("keep", !forward.isUseForwarding() || forward.getForwardList() == null || forward.getForwardList().isEmpty() || forward.isKeepCopy());
		List<MailFilterCondModel> filters = getFilter(userId).getFilterList();
		List<String> blocked = getSpamInfo(userId).getBlackList();
		for (String sender : blocked == null ? new ArrayList<String>() : blocked) {
			MailFilterCondModel spam = new MailFilterCondModel();
			spam.setFromAddress(sender);
			spam.setTargetFolder(TMailStore.SPAM);
			// Each blocked sender is inserted at index 0, so the spam filters come before the
			// user's own filters, in reverse of the black list's order: [x, y] gives y, x, then
			// the user's filters.
			filters.add(0, spam);
		}
		rules.put("filters", filters);
		// Only RuntimeException is caught, and the caller's save has already happened, so a failed
		// push does not undo it.
		try {
			mailAdminClient.putRules(user.getEmail(), settingsManager.write(rules));
		} catch (RuntimeException e) {
			log.warn("the rules of {} did not reach the mail server", user.getEmail(), e);
		}
	}

	private static Map<String, String> forwardRule(String from, String to) {
		Map<String, String> rule = new LinkedHashMap<>();
		rule.put("from", from);
		rule.put("to", to);
		return rule;
	}

	public ExternalMailListModel getExtMailList(Long userId) {
		ExternalMailListModel model = new ExternalMailListModel();
		// Each entry from MailPop3WebService.list is cast to WcfPop3Model.
		model.setExtMailList(pop3WebService.list(userId).stream().map(WcfPop3Model.class::cast).collect(Collectors.toList()));
		return model;
	}

	public WcfPop3Model getExtMail(Long userId, String pop3Host, String pop3Id) {
		WcfPop3Model model = new WcfPop3Model();
		BeanUtils.copyProperties(pop3WebService.getAccount(userId, pop3Host, pop3Id), model);
		return model;
	}

	/** Keeps the account (a new one, or the one of its host and id) once its server takes its sign-in. */
	public void saveExtMail(Long userId, ExternalMailModel model) throws MessagingException {
		// An existing account with this host and login id is updated in place, keeping its id and
		// fetch state.
		WcfPop3 account = pop3Repository.findFirstByUserIdAndPop3HostAndPop3Id(userId, model.getPop3Host(), model.getPop3Id());
		if (account == null) {
			account = new WcfPop3();
			account.setUserId(userId);
		}
		// The four fetch fields are excluded, so saving an account's settings leaves what was
		// fetched untouched; only MailPop3WebService.reset clears them.
		BeanUtils.copyProperties(model, account, "uidls", "lastDownload", "downloadCount", "status");
		// The store is opened only to test the sign-in and is closed at once. A refused sign-in
		// throws MessagingException out of this method before the save, so nothing is stored.
		try (Store store = pop3WebService.connect(account)) {
			pop3Repository.save(account);
		}
	}

	public void deleteExtMail(Long userId, ExternalMailModel model) {
		pop3Repository.delete(pop3WebService.getAccount(userId, model.getPop3Host(), model.getPop3Id()));
	}

	@Transactional
	public void deleteAllExtMail(Long userId) {
		// The fetch history goes with the accounts, since it is kept on the same rows.
		pop3Repository.delete(pop3Repository.findByUserIdOrderById(userId));
	}
}
