package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.QuickFolder;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailBookmark;
import com.evladex.go.mail.domain.MailSearchQuery;
import com.evladex.go.mail.domain.MailSharedFolder;
import com.evladex.go.mail.domain.MailTag;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderCreateModel;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderModel;
import com.evladex.go.mail.model.MailFolderGadgetModel;
import com.evladex.go.mail.model.MailFolderListModel;
import com.evladex.go.mail.model.MailFolderModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailSearchQueryModel;
import com.evladex.go.mail.model.MailTagModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.repository.MailBookmarkRepository;
import com.evladex.go.mail.repository.MailSearchQueryRepository;
import com.evladex.go.mail.repository.MailSharedFolderRepository;
import com.evladex.go.mail.repository.MailTagRepository;
import com.sun.mail.imap.IMAPFolder;

/**
 * A user's folders on the mail server, the folders he shares (rows: who may read which), and his
 * tags and saved searches (rows by his address).
 */
@Service
public class MailFolderWebService {

	private static final String FOLDER_BOOKMARK = "folder";

	@Autowired
	private MailStoreConnector connector;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private UserService userService;

	@Autowired
	private MailSharedFolderRepository sharedFolderRepository;

	@Autowired
	private MailBookmarkRepository bookmarkRepository;

	@Autowired
	private MailTagRepository tagRepository;

	@Autowired
	private MailSearchQueryRepository searchQueryRepository;

	/** The folders with their counts, the folders shared with the user, his tags and saved searches. */
	public MailFolderListModel getAllMailFolder(Long userId, StoreConnectModel model) {
		MailFolderListModel list = new MailFolderListModel();
		list.setFolderList(getMailFolderInfo(userId, model));
		list.setSharedFolderList(sharedFolderRepository.findByReaderId(userId).stream().map(shared -> {
			MailFolderModel folder = new MailFolderModel();
			folder.setFullName(shared.getFolderName());
			folder.setName(shared.getFolderName());
			folder.setUid(shared.getFolderUid());
			folder.setSharedUserSeq(shared.getOwnerId());
			folder.setSharedUserName(userService.get(shared.getOwnerId()).getName());
			return folder;
		}).collect(Collectors.toList()));
		list.setTagList(getMailTagList(model));
		list.setSearchQueryList(getMailSearchQueryList(model));
		return list;
	}

	/** The folders, without counts. */
	public MailFolderListModel getAllMailFolderOnly(Long userId, StoreConnectModel model) {
		MailFolderListModel list = new MailFolderListModel();
		list.setFolderList(connector.run(model, store -> toModels(store.getFolders(), false)));
		return list;
	}

	/** The folders with their counts. */
	public List<MailFolderModel> getMailFolderInfo(Long userId, StoreConnectModel model) {
		return connector.run(model, store -> toModels(store.getFolders(), true));
	}

	private static List<MailFolderModel> toModels(List<IMAPFolder> folders, boolean counts) throws MessagingException {
		List<MailFolderModel> models = new ArrayList<>();
		for (IMAPFolder folder : folders) {
			MailFolderModel model = new MailFolderModel();
			model.setFullName(folder.getFullName());
			model.setName(folder.getName());
			model.setUid(folder.getUIDValidity());
			if (counts) {
				model.setTotal(folder.getMessageCount());
				model.setUnseen(folder.getUnreadMessageCount());
			}
			models.add(model);
		}
		return models;
	}

	public void createFolder(StoreConnectModel model, String folderName) {
		connector.run(model, store -> {
			IMAPFolder folder = store.getFolder(folderName);
			if (folder.exists()) {
				throw new BadRequestException("the folder is there already: " + folderName);
			}
			return folder.create(Folder.HOLDS_MESSAGES);
		});
	}

	/** Renames a folder of the user's (not a default one); its shares and bookmarks follow. */
	@Transactional
	public void modifyFolder(Long userId, StoreConnectModel model, String previousName, String newName) {
		connector.run(model, store -> userFolder(store, previousName).renameTo(store.getFolder(newName)));
		List<MailSharedFolder> shares = sharedFolderRepository.findByOwnerIdAndFolderName(userId, previousName);
		shares.forEach(share -> share.setFolderName(newName));
		sharedFolderRepository.save(shares);
		List<MailBookmark> bookmarks = bookmarkRepository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, FOLDER_BOOKMARK, previousName);
		bookmarks.forEach(bookmark -> bookmark.setBookmarkValue(newName));
		bookmarkRepository.save(bookmarks);
	}

	/** Deletes a folder of the user's (not a default one) with its messages, shares and bookmarks. */
	@Transactional
	public void deleteFolder(Long userId, StoreConnectModel model, String folderName) {
		connector.run(model, store -> userFolder(store, folderName).delete(true));
		sharedFolderRepository.delete(sharedFolderRepository.findByOwnerIdAndFolderName(userId, folderName));
		bookmarkRepository.delete(bookmarkRepository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, FOLDER_BOOKMARK, folderName));
	}

	private static IMAPFolder userFolder(TMailStore store, String name) throws MessagingException {
		IMAPFolder folder = store.getFolder(name);
		if (TMailStore.DEFAULT_FOLDERS.contains(folder.getFullName())) {
			throw new BadRequestException("a default folder stays: " + name);
		}
		if (!folder.exists()) {
			throw new NotFoundException("no mail folder " + name);
		}
		return folder;
	}

	/** Deletes every message of the folder for good. */
	public void emptyFolder(StoreConnectModel model, String folderName) {
		connector.run(model, store -> {
			IMAPFolder folder = store.open(folderName, Folder.READ_WRITE);
			folder.setFlags(1, folder.getMessageCount(), new Flags(Flag.DELETED), true);
			folder.close(true);
			return null;
		});
	}

	public List<MailSharedFolderReaderModel> getSharedFolderReaderList(Long userId, Long folderUid) {
		return sharedFolderRepository.findByOwnerIdAndFolderUid(userId, folderUid).stream().map(share -> {
			User reader = userService.get(share.getReaderId());
			MailSharedFolderReaderModel model = new MailSharedFolderReaderModel();
			model.setUserId(reader.getId());
			model.setName(reader.getName());
			model.setEmail(reader.getEmail());
			return model;
		}).collect(Collectors.toList());
	}

	/** The users of the company who may read the folder, in place of those before. */
	@Transactional
	public void setSharedFolderReaderList(Long userId, MailSharedFolderReaderCreateModel model) {
		Long companyId = userService.get(userId).getCompanyId();
		sharedFolderRepository.delete(sharedFolderRepository.findByOwnerIdAndFolderName(userId, model.getFolderName()));
		for (Long readerId : model.getReaderIds() == null ? new ArrayList<Long>() : model.getReaderIds()) {
			User reader = userService.get(readerId);
			if (reader == null || !companyId.equals(reader.getCompanyId()) || userId.equals(readerId)) {
				throw new BadRequestException("not a reader the folder can be shared with: " + readerId);
			}
			MailSharedFolder share = new MailSharedFolder();
			share.setOwnerId(userId);
			share.setFolderName(model.getFolderName());
			share.setFolderUid(model.getFolderUid());
			share.setReaderId(readerId);
			sharedFolderRepository.save(share);
		}
	}

	/** The counts of the folders and of the quick folders (over all folders) named. */
	public MailFolderGadgetModel getGadgetFolderList(StoreConnectModel model, String[] folderNames, String[] quickFolderNames) {
		MailFolderGadgetModel gadget = new MailFolderGadgetModel();
		connector.run(model, store -> {
			List<IMAPFolder> folders = new ArrayList<>();
			for (String name : folderNames == null ? new String[0] : folderNames) {
				folders.add(store.getFolder(name));
			}
			gadget.setFolderList(toModels(folders, true));
			List<MailFolderModel> quickFolders = new ArrayList<>();
			for (String name : quickFolderNames == null ? new String[0] : quickFolderNames) {
				QuickFolder quickFolder = QuickFolder.getByName(name);
				MailMessageListCondModel cond = new MailMessageListCondModel();
				cond.setFolder("all");
				cond.setFlag(quickFolder.getFlag());
				if (quickFolder.getFlag() == null) {
					cond.setSdate(quickFolder.name() + "S");
					cond.setEdate(quickFolder.name() + "E");
				}
				MailFolderModel quick = new MailFolderModel();
				quick.setName(name);
				quick.setTotal(messageService.search(store, cond).size());
				quickFolders.add(quick);
			}
			gadget.setQuickFolderList(quickFolders);
			return null;
		});
		return gadget;
	}

	public List<MailTagModel> getMailTagList(StoreConnectModel model) {
		return tagRepository.findByEmailOrderById(address(model)).stream().map(tag -> {
			MailTagModel tagModel = new MailTagModel();
			tagModel.setId(tag.getId());
			tagModel.setName(tag.getName());
			tagModel.setColor(tag.getColor());
			return tagModel;
		}).collect(Collectors.toList());
	}

	public void createMailTag(StoreConnectModel model, String tagName, String tagColor) {
		MailTag tag = new MailTag();
		tag.setEmail(address(model));
		tag.setName(tagName);
		tag.setColor(tagColor);
		tagRepository.save(tag);
	}

	public void modifyMailTag(StoreConnectModel model, Integer tagId, String tagName, String tagColor) {
		MailTag tag = tagRepository.findByIdAndEmail(tagId, address(model));
		if (tag == null) {
			throw new NotFoundException("no tag " + tagId);
		}
		tag.setName(tagName);
		tag.setColor(tagColor);
		tagRepository.save(tag);
	}

	/** Deletes the user's tags (the messages keep a keyword that no tag names any more). */
	public void deleteMailTags(Long userId, StoreConnectModel model, Integer[] tagIds) {
		for (Integer tagId : tagIds) {
			MailTag tag = tagRepository.findByIdAndEmail(tagId, address(model));
			if (tag != null) {
				tagRepository.delete(tag);
			}
		}
	}

	public List<MailSearchQueryModel> getMailSearchQueryList(StoreConnectModel model) {
		return searchQueryRepository.findByEmailOrderById(address(model)).stream().map(query -> {
			MailSearchQueryModel queryModel = new MailSearchQueryModel();
			queryModel.setId(query.getId());
			queryModel.setName(query.getName());
			queryModel.setQuery(query.getQuery());
			return queryModel;
		}).collect(Collectors.toList());
	}

	public void createMailSearchQuery(StoreConnectModel model, String searchName, String searchQuery) {
		MailSearchQuery query = new MailSearchQuery();
		query.setEmail(address(model));
		query.setName(searchName);
		query.setQuery(searchQuery);
		searchQueryRepository.save(query);
	}

	@Transactional
	public void deleteMailSearchQuerys(StoreConnectModel model, Integer[] queryIds) {
		searchQueryRepository.deleteByIdInAndEmail(Arrays.asList(queryIds), address(model));
	}

	private static String address(StoreConnectModel model) {
		return model.getEmail().trim().toLowerCase();
	}
}
