/*
 * Carries out the approvers' acts on documents, loading documents, turns and configs through
 * DocumentService. An act first passes turn, which requires an INPROGRESS document and an activity
 * for the user. Next it passes the approval-password check against the user's UserApprConfig. Only
 * then does act set the turn's status, actor, comment and time, log the act, advance the document
 * on a completed turn and touch it. Bulk approval checks the company's bulk setting and the
 * password once, then approves each document in list order. The drafter's forced return resets
 * pending activities to READY and marks the document RETURN.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.UserApprConfig;
import com.evladex.go.appr.domain.model.ApprActionBulkModel;
import com.evladex.go.appr.domain.model.ApprActionModel;
import com.evladex.go.appr.domain.model.ApprDocumentModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.exception.InvalidActivityException;
import com.evladex.go.appr.repository.ApprActivityRepository;
import com.evladex.go.appr.repository.UserApprConfigRepository;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.exception.PasswordNotMatchException;

/**
 * The approvers' acts on documents in progress: each acts in his turn (approve, agree or pre-read
 * as his step is; hold; return), with his approval password when he set one; the drafter takes
 * his document back.
 */
@Service
@Transactional
public class ApprovalWebService {

	/**
	 * Shiro password service shared by both checkPassword methods; passwordsMatch compares the
	 * plain password the user gives with the stored encrypted form.
	 */
	static final DefaultPasswordService PASSWORDS = new DefaultPasswordService();

	@Autowired private DocumentService documentService;
	@Autowired private ApprActivityRepository activityRepository;
	@Autowired private UserApprConfigRepository userConfigRepository;

	public ApprDocumentModel doApprAction(Long userId, Long docId, ApprActionModel model) {
		ApprDocument doc = documentService.get(docId);
		ApprActivity turn = turn(userId, doc);
		// The turn is checked before the password, so a user whose turn it is not gets the turn
		// error whatever password he sends.
		checkPassword(userId, model.getApprPasswd());
		act(doc, turn, userId, model.getAction(), model.getComment());
		return documentService.toDocumentModel(doc, userId);
	}

	/** Approves each document in the user's turn, when the company lets users complete several at once. */
	public List<ApprDocumentModel> completeTodoBulkly(Long userId, ApprActionBulkModel model) {
		// The company comes from the acting user's own record, and the setting is checked before
		// the password or any document.
		if (!documentService.config(documentService.user(userId).getCompanyId(), false).isBulkComplete()) {
			throw new UnauthorizedException("the company does not allow completing several documents at once");
		}
		// The password is checked once for the whole batch, not per document.
		checkPassword(userId, model.getApprPasswd());
		List<ApprDocumentModel> done = new ArrayList<>();
		// Documents are handled in the given order; one that is not in progress or not in the
		// user's turn throws and stops the loop, with the earlier documents already acted on in
		// this call.
		for (Long docId : model.getDocIds()) {
			ApprDocument doc = documentService.get(docId);
			// Bulk completion always approves; it offers no hold or return.
			act(doc, turn(userId, doc), userId, "APPROVE", model.getComment());
			done.add(documentService.toDocumentModel(doc, userId));
		}
		return done;
	}

	/** The drafter takes his document in progress back: it is returned, the turns are ended. */
	public void forceReturnDocument(Long docId, Long userId, String comment) {
		ApprDocument doc = documentService.get(docId);
		if (!userId.equals(doc.getDrafterId())) {
			throw new UnauthorizedException("only the drafter takes document " + docId + " back");
		}
		if (doc.getStatus() != ApprDocument.Status.INPROGRESS) {
			throw new DocumentStatusException("document " + docId + " is " + doc.getStatus());
		}
		// Only WAIT and HOLD activities go back to READY; activities already COMPLETE or RETURN
		// keep their status, actor and comment.
		activityRepository.findByDocumentIdOrderBySeqAsc(docId).stream().filter(a -> a.getStatus() == ApprActivity.Status.WAIT
				|| a.getStatus() == ApprActivity.Status.HOLD).forEach(a -> a.setStatus(ApprActivity.Status.READY));
		doc.setStatus(ApprDocument.Status.RETURN);
		documentService.log(doc, userId, "FORCE_RETURN", comment, false);
		documentService.touch(doc);
	}

	/** Marks the documents the user may read as read by him. */
	public void readDocumentBulkly(Long userId, ApprActionBulkModel model) {
		for (Long docId : model.getDocIds()) {
			documentService.markRead(documentService.getReadable(userId, docId), userId);
		}
	}

	/**
	 * Throws DocumentStatusException unless the document is INPROGRESS, and
	 * InvalidActivityException when getTurn gives null for the user.
	 */
	private ApprActivity turn(Long userId, ApprDocument doc) {
		if (doc.getStatus() != ApprDocument.Status.INPROGRESS) {
			throw new DocumentStatusException("document " + doc.getId() + " is " + doc.getStatus());
		}
		ApprActivity turn = documentService.getTurn(userId, doc);
		if (turn == null) {
			throw new InvalidActivityException("it is not the turn of user " + userId + " on document " + doc.getId());
		}
		return turn;
	}

	private void checkPassword(Long userId, String password) {
		checkPassword(userConfigRepository.findOne(userId), password);
	}

	/** A user who set an approval password acts only with it. */
	static void checkPassword(UserApprConfig config, String password) {
		if (config != null && config.getApprPasswd() != null && (password == null || !PASSWORDS.passwordsMatch(password, config.getApprPasswd()))) {
			throw new PasswordNotMatchException();
		}
	}

	private void act(ApprDocument doc, ApprActivity turn, Long userId, String action, String comment) {
		// A null action means APPROVE, and case is ignored, so "hold" and "HOLD" are the same act.
		String name = action == null ? "APPROVE" : action.toUpperCase();
		if ("APPROVE".equals(name)) {
			turn.setStatus(ApprActivity.Status.COMPLETE);
		} else if ("HOLD".equals(name)) {
			turn.setStatus(ApprActivity.Status.HOLD);
		} else if ("RETURN".equals(name)) {
			turn.setStatus(ApprActivity.Status.RETURN);
			doc.setStatus(ApprDocument.Status.RETURN);
		} else {
			// An unknown act throws before the turn's actor, comment or time is touched.
			throw new InvalidActivityException("unknown act " + action);
		}
		turn.setActorId(userId);
		turn.setComment(comment);
		turn.setActedAt(new Date());
		// An approval is logged under the name of the turn's step type, so the log tells approving
		// from agreeing or pre-reading; HOLD and RETURN are logged under their own names.
		documentService.log(doc, userId, "APPROVE".equals(name) ? turn.getType().name() : name, comment, false);
		// Only a completed turn moves the document on; a held or returned turn does not advance
		// it.
		if (turn.getStatus() == ApprActivity.Status.COMPLETE) {
			documentService.advance(doc);
		}
		documentService.touch(doc);
	}
}
