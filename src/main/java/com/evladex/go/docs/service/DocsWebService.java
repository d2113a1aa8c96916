/*
 * A document is the set of Docs rows sharing one docsInfoId; each row is a version with its own
 * id, number and status, and the first row's id becomes the docsInfoId. Methods handed a version,
 * document or comment id check access first through getReadable, getReadableDocument, getComment
 * or getWritable, all resting on canRead. write, moveDocs and the removals reindex the document
 * through DocsIndexImportService. Attachments and readers hang off the docsInfoId, comment
 * attachments off the comment id. The lists gather candidate rows, collapse them to one per
 * document where needed, and then filter, sort and page them in list.
 */
package com.evladex.go.docs.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.UserService;
import com.evladex.go.docs.domain.CompanyDocsFolder;
import com.evladex.go.docs.domain.Docs;
import com.evladex.go.docs.domain.DocsComment;
import com.evladex.go.docs.domain.DocsReader;
import com.evladex.go.docs.domain.model.DocsCountModel;
import com.evladex.go.docs.domain.model.DocsExcelModel;
import com.evladex.go.docs.domain.model.DocsInfoModel;
import com.evladex.go.docs.domain.model.DocsInfoReaderModel;
import com.evladex.go.docs.domain.model.DocsListModel;
import com.evladex.go.docs.domain.model.DocsModel;
import com.evladex.go.docs.repository.DocsCommentRepository;
import com.evladex.go.docs.repository.DocsProcessRepository;
import com.evladex.go.docs.repository.DocsReaderRepository;
import com.evladex.go.docs.repository.DocsRepository;
import com.evladex.go.todo.service.TodoWebService;

/**
 * Documents of the library: their versions (a registered document changed gets a new version;
 * one not registered yet is changed in place), attachments, readers and comments, moves, and
 * the lists. Everyone of the company reads registered documents; a writer reads his own in any
 * state, a folder's approvers those waiting for them; the writer (or an admin) changes them.
 */
@Service
@Transactional
public class DocsWebService {

	/** The owner type of document attachments; the owner is the document (its docsInfoId). */
	public static final String ATTACH_OWNER = "docs";
	/**
	 * Owner type of comment attachments, whose owner id is the comment's id.
	 */
	public static final String COMMENT_ATTACH_OWNER = "docsComment";

	@Autowired private DocsRepository docsRepository;
	@Autowired private DocsReaderRepository docsReaderRepository;
	@Autowired private DocsCommentRepository docsCommentRepository;
	@Autowired private DocsProcessRepository docsProcessRepository;
	@Autowired private CompanyDocsFolderService folderService;
	@Autowired private DocsIndexImportService docsIndexImportService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private UserService userService;

	public DocsModel createDocs(Long actorId, DocsModel model) throws IOException {
		// The folder must be in the user's company; the version starts at 1 and gets its
		// docsInfoId in write after the first save.
		CompanyDocsFolder folder = folderService.getReadableFolder(actorId, model.getFolderId());
		Docs docs = new Docs();
		docs.setFolderId(folder.getId());
		docs.setCompanyId(folder.getCompanyId());
		docs.setCreatorId(actorId);
		docs.setVersion(1);
		return write(docs, folder, model);
	}

	/** Changes a document not registered yet; a registered one gets a new version. */
	public DocsModel updateDocs(Long actorId, Long docsId, DocsModel model) throws IOException {
		Docs current = getWritable(actorId, docsId);
		Docs docs = current;
		// A registered version is never changed: a new row joins the same document with the actor
		// as its writer. Any other status is edited in place.
		if (current.getStatus() == Docs.Status.COMPLETE) {
			docs = new Docs();
			docs.setDocsInfoId(current.getDocsInfoId());
			docs.setFolderId(current.getFolderId());
			docs.setCompanyId(current.getCompanyId());
			docs.setCreatorId(actorId);
			// The next number follows the newest row by id: with versions 1 and 2, the new one is
			// 3.
			docs.setVersion(docsRepository.findByDocsInfoIdOrderByIdDesc(current.getDocsInfoId()).get(0).getVersion() + 1);
		}
		return write(docs, folderService.getFolder(current.getFolderId()), model);
	}

	/** Saves the version: kept unsubmitted, waiting for approval, or registered, as its folder says. */
	private DocsModel write(Docs docs, CompanyDocsFolder folder, DocsModel model) throws IOException {
		Date now = new Date();
		docs.setTitle(model.getTitle());
		docs.setContent(model.getContent());
		docs.setUpdatedAt(now);
		// Only the status string TEMPSAVE keeps the version unsubmitted, and then the request and
		// completion dates stay as they were; any other value, null included, submits it.
		if (Docs.Status.TEMPSAVE.name().equals(model.getStatus())) {
			docs.setStatus(Docs.Status.TEMPSAVE);
		} else {
			// A folder with approval puts the version in WAITING with no completion date;
			// otherwise it is COMPLETE at once.
			docs.setStatus(folder.isApproval() ? Docs.Status.WAITING : Docs.Status.COMPLETE);
			docs.setRequestDate(now);
			docs.setCompleteDate(folder.isApproval() ? null : now);
		}
		docs = docsRepository.save(docs);
		// A first version takes its own generated id as the document id, set on the saved entity
		// with no second save call.
		if (docs.getDocsInfoId() == null) {
			docs.setDocsInfoId(docs.getId());
		}
		// Attachments belong to the document, not the version, and are recorded as added by the
		// version's writer.
		attach(model.getAttaches(), ATTACH_OWNER, docs.getDocsInfoId(), docs.getCreatorId());
		docsIndexImportService.indexDocs(docs.getDocsInfoId());
		return toModel(docs);
	}

	/** Keeps the files uploaded before to the temp folder as attachments of the owner. */
	private void attach(List<AttachModel> attaches, String ownerType, Long ownerId, Long actorId) throws IOException {
		for (AttachModel attach : attaches) {
			// Entries without a path are skipped, so attachments listed again are not saved twice.
			if (attach.getPath() != null) {
				attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(), ownerType, ownerId,
						actorId);
			}
		}
	}

	/** The version with its document, read by the user now. */
	public DocsInfoModel getDocs(Long actorId, Long docsId, String folderType) {
		Docs docs = getReadable(actorId, docsId);
		// One reader row per user and document, created on the first read and re-stamped on each
		// later one.
		DocsReader reader = docsReaderRepository.findByDocsInfoIdAndUserId(docs.getDocsInfoId(), actorId);
		if (reader == null) {
			reader = new DocsReader();
			reader.setDocsInfoId(docs.getDocsInfoId());
			reader.setUserId(actorId);
		}
		reader.setUpdatedAt(new Date());
		docsReaderRepository.save(reader);
		DocsInfoModel model = new DocsInfoModel();
		model.setId(docs.getDocsInfoId());
		model.setFolderId(docs.getFolderId());
		model.setFolderName(folderService.getFolder(docs.getFolderId()).getName());
		// Counts every version of the document, including ones the user may not read.
		model.setVersionCount(docsRepository.findByDocsInfoIdOrderByIdDesc(docs.getDocsInfoId()).size());
		model.setDocs(toModel(docs));
		return model;
	}

	/** The versions of the document the user reads, newest first. */
	@Transactional(readOnly = true)
	public List<DocsModel> getDocsVersions(Long actorId, Long docsId) {
		User actor = folderService.getUser(actorId);
		// A colleague sees only the COMPLETE versions here, while the writer sees all of them.
		return docsRepository.findByDocsInfoIdOrderByIdDesc(getReadable(actorId, docsId).getDocsInfoId()).stream()
				.filter(docs -> canRead(actor, docs)).map(this::toModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public PageModel<DocsInfoReaderModel> getReaders(Long actorId, Long docsInfoId, int page, int offset, String property, String direction) {
		// Any readable version of the document lets the user see its readers.
		getReadableDocument(actorId, docsInfoId);
		return TodoWebService.toPageModel(docsReaderRepository.findByDocsInfoId(docsInfoId, PageUtil.createPage(page, offset, direction, property)),
				reader -> {
					DocsInfoReaderModel model = new DocsInfoReaderModel();
					model.setReader(toUserModel(reader.getUserId()));
					model.setUpdatedAt(reader.getUpdatedAt());
					return model;
				});
	}

	/** Removes the document: every version, its attachments, readers and comments. */
	public void removeDocs(Long actorId, Long docsId) {
		// Only the version given is checked for writing; every version of its document is then
		// removed.
		Long docsInfoId = getWritable(actorId, docsId).getDocsInfoId();
		docsRepository.findByDocsInfoIdOrderByIdDesc(docsInfoId).forEach(this::deleteVersion);
		docsReaderRepository.deleteByDocsInfoId(docsInfoId);
		// Comments go one by one so each one's attachments are removed with it.
		docsCommentRepository.findByDocsInfoId(docsInfoId).forEach(this::deleteComment);
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, docsInfoId);
		docsIndexImportService.removeDocs(docsInfoId);
	}

	/** Removes one version (the whole document when it is the only one). */
	public void removeVersionDocs(Long actorId, Long docsId) {
		Docs docs = getWritable(actorId, docsId);
		// Removing the last version removes the whole document; otherwise the index is rebuilt
		// from the versions left.
		if (docsRepository.findByDocsInfoIdOrderByIdDesc(docs.getDocsInfoId()).size() == 1) {
			removeDocs(actorId, docsId);
		} else {
			deleteVersion(docs);
			docsIndexImportService.indexDocs(docs.getDocsInfoId());
		}
	}

	private void deleteVersion(Docs docs) {
		// The version's decision rows go before it.
		docsProcessRepository.deleteByDocsId(docs.getId());
		docsRepository.delete(docs);
	}

	public void bulkRemoveDocs(Long actorId, List<Long> docsIds) {
		docsIds.forEach(docsId -> removeDocs(actorId, docsId));
	}

	/** Removes the user's versions waiting for approval or rejected. */
	public void removeRequestWaitingDocs(Long actorId, List<Long> docsIds) {
		for (Long docsId : docsIds) {
			// Only the writer, not an admin, passes checkWaiting; a document whose only version
			// this is goes away entirely through removeVersionDocs.
			checkWaiting(actorId, getWritable(actorId, docsId));
			removeVersionDocs(actorId, docsId);
		}
	}

	/** Takes a waiting or rejected version back to its writer, unsubmitted. */
	public void changeDocsStatusTempsave(Long actorId, Long docsId) {
		Docs docs = getWritable(actorId, docsId);
		checkWaiting(actorId, docs);
		// Back in TEMPSAVE the version is seen only by its writer, since canRead gives approvers
		// WAITING versions only.
		docs.setStatus(Docs.Status.TEMPSAVE);
		docs.setUpdatedAt(new Date());
	}

	private static void checkWaiting(Long actorId, Docs docs) {
		// Fails unless the actor wrote the version and it is WAITING or REJECTED.
		if (!actorId.equals(docs.getCreatorId()) || (docs.getStatus() != Docs.Status.WAITING && docs.getStatus() != Docs.Status.REJECTED)) {
			throw new BadRequestException("not a version of the user's waiting for registration: " + docs.getId());
		}
	}

	/** Moves documents of the folder (every version of each) into the target folder. */
	public void moveDocs(Long actorId, Long folderId, Long targetFolderId, List<Long> docsIds) {
		// The target must be in the user's company and open to the user by isMoveAvailable before
		// any document moves.
		if (!isMoveAvailable(actorId, folderService.getReadableFolder(actorId, targetFolderId))) {
			throw new UnauthorizedException("the user may not move documents into folder " + targetFolderId);
		}
		for (Long docsId : docsIds) {
			Docs docs = getWritable(actorId, docsId);
			// The version given must be writable by the actor and sit in the folder named.
			if (!docs.getFolderId().equals(folderId)) {
				throw new BadRequestException("document " + docsId + " is not in folder " + folderId);
			}
			// All versions move together, so the document never spans two folders.
			docsRepository.findByDocsInfoIdOrderByIdDesc(docs.getDocsInfoId()).forEach(version -> version.setFolderId(targetFolderId));
			docsIndexImportService.indexDocs(docs.getDocsInfoId());
		}
	}

	/** Documents come into a folder that needs approval only by its approvers' hands. */
	public boolean isMoveAvailable(Long actorId, CompanyDocsFolder folder) {
		// An approver may move documents into a folder that needs approval; anyone else may move
		// only into folders without approval.
		return !folder.isApproval() || folder.getApproverIds().contains(actorId);
	}

	// ---- comments ----

	public CommentModel addComment(Long actorId, Long docsInfoId, CommentModel model) throws IOException {
		getReadableDocument(actorId, docsInfoId);
		return saveComment(actorId, docsInfoId, null, model);
	}

	/** Answers the comment, in its thread. */
	public CommentModel replyComment(Long actorId, Long commentId, CommentModel model) throws IOException {
		DocsComment comment = getComment(actorId, commentId, false);
		// Replies always join the first comment's thread: answering reply 11 of comment 10 gives
		// thread 10, so threads stay one level deep.
		return saveComment(actorId, comment.getDocsInfoId(), comment.getThread() == null ? comment.getId() : comment.getThread(), model);
	}

	private CommentModel saveComment(Long actorId, Long docsInfoId, Long thread, CommentModel model) throws IOException {
		DocsComment comment = new DocsComment();
		comment.setDocsInfoId(docsInfoId);
		comment.setThread(thread);
		comment.setCreatorId(actorId);
		comment.setContent(model.getContent());
		// Saved first so the comment has an id to own its attachments.
		comment = docsCommentRepository.save(comment);
		attach(model.getAttaches(), COMMENT_ATTACH_OWNER, comment.getId(), actorId);
		return toModel(comment);
	}

	/** Changes the user's comment, adding the files given. */
	public CommentModel updateComment(Long actorId, Long docsInfoId, Long commentId, CommentModel model) throws IOException {
		DocsComment comment = getComment(actorId, commentId, true);
		comment.setContent(model.getContent());
		comment.setUpdatedAt(new Date());
		// Existing attachments stay; only newly uploaded files are added.
		attach(model.getAttaches(), COMMENT_ATTACH_OWNER, commentId, actorId);
		return toModel(comment);
	}

	/** Removes the user's comment with its replies. */
	public void removeComment(Long actorId, Long commentId) {
		DocsComment comment = getComment(actorId, commentId, true);
		// Replies are found by a thread equal to this comment's id, which only first comments
		// have, so removing a reply takes no others.
		docsCommentRepository.findByThread(commentId).forEach(this::deleteComment);
		deleteComment(comment);
	}

	private void deleteComment(DocsComment comment) {
		attachFileHelper.deleteAttachFiles(COMMENT_ATTACH_OWNER, comment.getId());
		docsCommentRepository.delete(comment);
	}

	@Transactional(readOnly = true)
	public PageModel<CommentModel> getComments(Long actorId, Long docsInfoId, int page, int offset) {
		getReadableDocument(actorId, docsInfoId);
		// Comments come oldest first, by id.
		return TodoWebService.toPageModel(docsCommentRepository.findByDocsInfoIdOrderByIdAsc(docsInfoId, new PageRequest(page, offset)), this::toModel);
	}

	/** A comment on a document the user reads (his own, to change it); NotFoundException otherwise. */
	private DocsComment getComment(Long actorId, Long commentId, boolean own) {
		DocsComment comment = commentId == null ? null : docsCommentRepository.findOne(commentId);
		// Someone else's comment is reported as not found when the user must own it.
		if (comment == null || (own && !actorId.equals(comment.getCreatorId()))) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		// The document must be readable in both cases.
		getReadableDocument(actorId, comment.getDocsInfoId());
		return comment;
	}

	// ---- attachments ----

	@Transactional(readOnly = true)
	public List<AttachModel> getAttaches(Long actorId, Long docsId) {
		return attachFileHelper.getAttachModels(ATTACH_OWNER, getReadable(actorId, docsId).getDocsInfoId());
	}

	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long actorId, Long docsId, Long attachId) {
		return attachFileHelper.getAttachFile(ATTACH_OWNER, getReadable(actorId, docsId).getDocsInfoId(), attachId);
	}

	@Transactional(readOnly = true)
	public AttachFile getCommentAttachFile(Long actorId, Long docsId, Long commentId, Long attachId) {
		return getDocsInfoCommentAttachFile(actorId, getReadable(actorId, docsId).getDocsInfoId(), commentId, attachId);
	}

	@Transactional(readOnly = true)
	public AttachFile getDocsInfoCommentAttachFile(Long actorId, Long docsInfoId, Long commentId, Long attachId) {
		DocsComment comment = getComment(actorId, commentId, false);
		// Ties the comment to the document given, so an attachment cannot be reached through
		// another document's path.
		if (!comment.getDocsInfoId().equals(docsInfoId)) {
			throw new NotFoundException("comment " + commentId + " is not on document " + docsInfoId);
		}
		return attachFileHelper.getAttachFile(COMMENT_ATTACH_OWNER, commentId, attachId);
	}

	// ---- lists ----

	/** The folder's registered documents (the last registered version of each). */
	@Transactional(readOnly = true)
	public PageModel<DocsListModel> getDocses(Long actorId, Long folderId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		// The folder must be in the user's company; each document shows as its last COMPLETE
		// version.
		return list(registered(Arrays.asList(folderService.getReadableFolder(actorId, folderId).getId())), searchType, keyword, duration, fromDate,
				toDate, pageable);
	}

	@Transactional(readOnly = true)
	public DocsExcelModel downloadFolderDocsList(Long folderId, Long actorId) {
		CompanyDocsFolder folder = folderService.getReadableFolder(actorId, folderId);
		// Lists every registered document of the folder, with no filter or paging.
		return new DocsExcelModel(folder.getName(), registered(Arrays.asList(folderId)).stream().map(this::toListModel).collect(Collectors.toList()));
	}

	/** The registered documents of every folder of the user's company. */
	@Transactional(readOnly = true)
	public PageModel<DocsListModel> getLatestUpdateDocses(Long actorId, String searchType, String keyword, String duration, Date fromDate, Date toDate,
			Pageable pageable) {
		return list(registered(folderService.getAccessableAllFolders(actorId)), searchType, keyword, duration, fromDate, toDate, pageable);
	}

	/** The registered documents the user read. */
	@Transactional(readOnly = true)
	public PageModel<DocsListModel> getLatestReadDocses(Long actorId, String searchType, String keyword, int page, int offset, String direction,
			String property) {
		List<Long> read = docsReaderRepository.findByUserId(actorId).stream().map(DocsReader::getDocsInfoId).collect(Collectors.toList());
		// An empty read list skips the query; otherwise the newest COMPLETE version of each
		// document read is kept.
		List<Docs> docs = read.isEmpty() ? Collections.emptyList()
				: current(docsRepository.findByDocsInfoIdIn(read).stream().filter(version -> version.getStatus() == Docs.Status.COMPLETE));
		// No date filter applies here; Sort.Direction.fromString throws IllegalArgumentException
		// for a direction other than asc or desc, case ignored.
		return list(docs, searchType, keyword, "all", null, null, new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property)));
	}

	/** The user's versions waiting for approval or rejected. */
	@Transactional(readOnly = true)
	public PageModel<DocsListModel> getRegistWaitingDocses(Long actorId, String searchType, String keyword, String duration, Date fromDate, Date toDate,
			Pageable pageable) {
		return list(registWaiting(actorId), searchType, keyword, duration, fromDate, toDate, pageable);
	}

	@Transactional(readOnly = true)
	public DocsCountModel getRegistWaitingCount(Long actorId) {
		return new DocsCountModel(registWaiting(actorId).size());
	}

	/** The versions waiting for the user's approval. */
	@Transactional(readOnly = true)
	public PageModel<DocsListModel> getApproveWaitingDocses(Long actorId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		return list(approveWaiting(actorId), searchType, keyword, duration, fromDate, toDate, pageable);
	}

	@Transactional(readOnly = true)
	public DocsCountModel getApproveWaitingCount(Long actorId) {
		return new DocsCountModel(approveWaiting(actorId).size());
	}

	private List<Docs> registWaiting(Long actorId) {
		// The writer's rows across all folders, each version of a document counted separately.
		return docsRepository.findByCreatorIdAndStatusIn(actorId, Arrays.asList(Docs.Status.WAITING, Docs.Status.REJECTED));
	}

	private List<Docs> approveWaiting(Long actorId) {
		// Only folders of the user's company listing the user as an approver count; with none, the
		// repository is not called.
		List<Long> folderIds = folderService.getFolders(folderService.getUser(actorId).getCompanyId()).stream()
				.filter(folder -> folder.getApproverIds().contains(actorId)).map(CompanyDocsFolder::getId).collect(Collectors.toList());
		return folderIds.isEmpty() ? Collections.emptyList() : docsRepository.findByFolderIdInAndStatusIn(folderIds, Arrays.asList(Docs.Status.WAITING));
	}

	/** The last registered version of each document of the folders. */
	private List<Docs> registered(Collection<Long> folderIds) {
		// An empty folder list returns at once instead of querying with an empty IN list.
		return folderIds.isEmpty() ? Collections.emptyList()
				: current(docsRepository.findByFolderIdInAndStatusIn(folderIds, Arrays.asList(Docs.Status.COMPLETE)).stream());
	}

	private static List<Docs> current(Stream<Docs> versions) {
		// Collapses versions to one per docsInfoId, keeping the highest id: rows 4 and 9 of one
		// document leave 9. The map from toMap gives no order; list sorts afterwards.
		Map<Long, Docs> last = versions.collect(Collectors.toMap(Docs::getDocsInfoId, docs -> docs,
				BinaryOperator.maxBy(Comparator.comparing(Docs::getId))));
		return new ArrayList<>(last.values());
	}

	/**
	 * The documents whose title (searchType "title") or writer's name ("creatorName") holds the
	 * keyword, changed within the duration ("1w", "3m", "1y"; "all") and the dates, as a page
	 * sorted by the page request's first order.
	 */
	private PageModel<DocsListModel> list(List<Docs> docs, String searchType, String keyword, String duration, Date fromDate, Date toDate,
			Pageable pageable) {
		Date since = since(duration);
		// Date bounds are inclusive and apply to updatedAt. They run before the models are built,
		// because the keyword filter needs the writer's name from the model. Any searchType other
		// than creatorName searches titles, and an empty keyword keeps all.
		List<DocsListModel> models = docs.stream()
				.filter(version -> (since == null || !version.getUpdatedAt().before(since)) && (fromDate == null || !version.getUpdatedAt().before(fromDate))
						&& (toDate == null || !version.getUpdatedAt().after(toDate)))
				.map(this::toListModel)
				.filter(model -> StringUtil.isEmpty(keyword)
						|| StringUtil.containsIgnoreCase("creatorName".equals(searchType) ? model.getCreatorName() : model.getTitle(), keyword))
				.collect(Collectors.toList());
		// Only the first sort order is used; with none, ModelSorter gets a null property and
		// direction.
		Sort.Order order = pageable.getSort() == null ? null : pageable.getSort().iterator().next();
		return ModelSorter.page(models, pageable.getPageNumber(), pageable.getPageSize(), order == null ? null : order.getProperty(),
				order == null ? null : order.getDirection().name());
	}

	/** The moment the duration ("1d", "2w", "3m", "1y") ago; null for "all" or any other. */
	private static Date since(String duration) {
		// The whole string must match: digits followed by one unit letter.
		Matcher matcher = Pattern.compile("(\\d+)([dwmy])").matcher(duration == null ? "" : duration);
		if (!matcher.matches()) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		int[] units = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };
		// The unit letter's index in dwmy picks the field: 3m gives index 2, MONTH, moved back 3.
		// Digits beyond int range make parseInt throw NumberFormatException.
		calendar.add(units["dwmy".indexOf(matcher.group(2))], -Integer.parseInt(matcher.group(1)));
		return calendar.getTime();
	}

	// ---- access ----

	/** A version the user reads; NotFoundException otherwise. */
	public Docs getReadable(Long actorId, Long docsId) {
		Docs docs = docsId == null ? null : docsRepository.findOne(docsId);
		// A missing version and an unreadable one both throw NotFoundException.
		if (docs == null || !canRead(folderService.getUser(actorId), docs)) {
			throw new NotFoundException("document not found: " + docsId);
		}
		return docs;
	}

	/** A document (any version of it) the user reads. */
	private void getReadableDocument(Long actorId, Long docsInfoId) {
		User actor = folderService.getUser(actorId);
		// A document with no versions, or none readable, fails; one readable version is enough.
		if (docsRepository.findByDocsInfoIdOrderByIdDesc(docsInfoId).stream().noneMatch(docs -> canRead(actor, docs))) {
			throw new NotFoundException("document not found: " + docsInfoId);
		}
	}

	/** A version the user reads and changes (its writer, or an admin). */
	private Docs getWritable(Long actorId, Long docsId) {
		Docs docs = getReadable(actorId, docsId);
		// The writer or an admin passes, and admins still need read access from getReadable.
		if (!actorId.equals(docs.getCreatorId()) && !userService.isAdmin(folderService.getUser(actorId))) {
			throw new UnauthorizedException("not the writer of document " + docsId);
		}
		return docs;
	}

	private boolean canRead(User actor, Docs docs) {
		// Same company first; then a COMPLETE version is open to everyone, any status to its
		// writer, and a WAITING one to the folder's approvers. A REJECTED or TEMPSAVE version is
		// seen by its writer only.
		return docs.getCompanyId().equals(actor.getCompanyId()) && (docs.getStatus() == Docs.Status.COMPLETE || actor.getId().equals(docs.getCreatorId())
				|| (docs.getStatus() == Docs.Status.WAITING && folderService.getFolder(docs.getFolderId()).getApproverIds().contains(actor.getId())));
	}

	public SimpleUserModel toUserModel(Long userId) {
		User user = userService.get(userId);
		return user == null ? null : new SimpleUserModel(user);
	}

	public DocsModel toModel(Docs docs) {
		DocsModel model = new DocsModel();
		model.setId(docs.getId());
		model.setDocsInfoId(docs.getDocsInfoId());
		model.setFolderId(docs.getFolderId());
		model.setVersion(docs.getVersion());
		model.setTitle(docs.getTitle());
		model.setContent(docs.getContent());
		model.setStatus(docs.getStatus().name());
		model.setCreator(toUserModel(docs.getCreatorId()));
		// Attachments are per document, so every version lists the same files.
		model.setAttaches(attachFileHelper.getAttachModels(ATTACH_OWNER, docs.getDocsInfoId()));
		model.setRequestDate(docs.getRequestDate());
		model.setCompleteDate(docs.getCompleteDate());
		model.setCreatedAt(docs.getCreatedAt());
		model.setUpdatedAt(docs.getUpdatedAt());
		return model;
	}

	/**
	 * Fills a model the caller supplies, so subclasses of DocsListModel share this mapping.
	 */
	public <T extends DocsListModel> T toListModel(Docs docs, T model) {
		model.setId(docs.getId());
		model.setDocsInfoId(docs.getDocsInfoId());
		model.setFolderId(docs.getFolderId());
		model.setTitle(docs.getTitle());
		model.setStatus(docs.getStatus().name());
		model.setVersion(docs.getVersion());
		SimpleUserModel creator = toUserModel(docs.getCreatorId());
		model.setCreatorName(creator == null ? null : creator.getName());
		model.setRequestDate(docs.getRequestDate());
		model.setCompleteDate(docs.getCompleteDate());
		model.setUpdatedAt(docs.getUpdatedAt());
		return model;
	}

	private DocsListModel toListModel(Docs docs) {
		return toListModel(docs, new DocsListModel());
	}

	private CommentModel toModel(DocsComment comment) {
		CommentModel model = new CommentModel();
		model.setId(comment.getId());
		model.setThread(comment.getThread());
		model.setContent(comment.getContent());
		model.setCreator(toUserModel(comment.getCreatorId()));
		model.setCreatedAt(comment.getCreatedAt());
		model.setUpdatedAt(comment.getUpdatedAt());
		model.setAttaches(attachFileHelper.getAttachModels(COMMENT_ATTACH_OWNER, comment.getId()));
		return model;
	}
}
