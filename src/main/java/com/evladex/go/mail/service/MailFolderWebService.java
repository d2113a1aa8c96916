/*
 * Works on a user's IMAP folders through MailStoreConnector.run, which hands a lambda a connected
 * store for the given StoreConnectModel. Side data lives in repositories: shares by owner and
 * folder name, folder bookmarks, and tags and saved searches keyed by the lowercased address.
 * Per-folder aging days are kept as a map in the user's settings. Rename and delete change the
 * server first, then move or delete the share and bookmark rows carrying the old name. A backup is
 * a single zip in a per-address directory under the attachment directory; status, download and
 * delete all read that directory.
 */
package com.evladex.go.mail.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.QuickFolder;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.domain.MailBookmark;
import com.evladex.go.mail.domain.MailSearchQuery;
import com.evladex.go.mail.domain.MailSharedFolder;
import com.evladex.go.mail.domain.MailTag;
import com.evladex.go.mail.domain.WcfUserInfoEtc;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderCreateModel;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderModel;
import com.evladex.go.mail.exception.MailMessageProcessException;
import com.evladex.go.mail.model.MailFolderBackupModel;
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
 * tags and saved searches (rows by his address), how long each folder keeps its mail, and the
 * backup file of a folder (under the attachment folder, one per user).
 */
@Service
public class MailFolderWebService {

	/**
	 * The bookmark type of folder bookmarks. Rename and delete touch only bookmarks of this type
	 * whose value is the folder name.
	 */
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

	@Autowired
	private WcfUserInfoEtcManager settingsManager;

	@Autowired
	private DirectoryHelper directoryHelper;

	@Autowired
	private AttachFileHelper attachFileHelper;

	/** The folders with their counts, the folders shared with the user, his tags and saved searches. */
	public MailFolderListModel getAllMailFolder(Long userId, StoreConnectModel model) {
		MailFolderListModel list = new MailFolderListModel();
		list.setFolderList(getMailFolderInfo(userId, model));
		// Each share the user may read becomes a folder model carrying the owner's id and name.
		list.setSharedFolderList(sharedFolderRepository.findByReaderId(userId).stream().map(shared -> {
			MailFolderModel folder = new MailFolderModel();
			folder.setFullName(shared.getFolderName());
			folder.setName(shared.getFolderName());
			folder.setUid(shared.getFolderUid());
			folder.setSharedUserSeq(shared.getOwnerId());
			folder.setSharedUserName(userService.get(shared.getOwnerId()).getName());
			// Each shared folder is counted over its own connection, which messageService.access
			// builds for the owner's folder. Ten shares therefore mean ten extra connections.
			MailFolderModel counts = connector.run(messageService.access(model, "on", shared.getOwnerId(), shared.getFolderName()),
					store -> toModels(Arrays.asList(store.getFolder(shared.getFolderName())), true).get(0));
			folder.setTotal(counts.getTotal());
			folder.setUnseen(counts.getUnseen());
			return folder;
		}).collect(Collectors.toList()));
		list.setTagList(getMailTagList(model));
		list.setSearchQueryList(getMailSearchQueryList(model));
		return list;
	}

	/** The folders, without counts. */
	public MailFolderListModel getAllMailFolderOnly(Long userId, StoreConnectModel model) {
		MailFolderListModel list = new MailFolderListModel();
		// With counts false, the per-folder message count and unread count queries are skipped.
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
			// The folder's UIDVALIDITY serves as its uid; getSharedFolderReaderList looks shares
			// up by this value as folderUid.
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
			// An existing folder gives BadRequest instead of being created again.
			if (folder.exists()) {
				throw new BadRequestException("the folder is there already: " + folderName);
			}
			// The result of create is passed back through run, and this method ignores it.
			return folder.create(Folder.HOLDS_MESSAGES);
		});
	}

	/** Renames a folder of the user's (not a default one); its shares and bookmarks follow. */
	@Transactional
	public void modifyFolder(Long userId, StoreConnectModel model, String previousName, String newName) {
		// userFolder refuses default and missing folders before renameTo is tried; a false result
		// from renameTo becomes BadRequest below.
		boolean renamed = connector.run(model, store -> userFolder(store, previousName).renameTo(store.getFolder(newName)));
		if (!renamed) {
			throw new BadRequestException("the folder was not renamed: " + previousName);
		}
		// Share and bookmark rows move to the new name only after the server rename succeeded, and
		// both are saved in this method's transaction.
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
		// delete(true) asks the server to remove the folder together with its subfolders.
		boolean deleted = connector.run(model, store -> userFolder(store, folderName).delete(true));
		if (!deleted) {
			throw new MailMessageProcessException("the folder was not deleted: " + folderName);
		}
		// Rows are deleted only after the server delete returned true.
		sharedFolderRepository.delete(sharedFolderRepository.findByOwnerIdAndFolderName(userId, folderName));
		bookmarkRepository.delete(bookmarkRepository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, FOLDER_BOOKMARK, folderName));
	}

	private static IMAPFolder userFolder(TMailStore store, String name) throws MessagingException {
		IMAPFolder folder = store.getFolder(name);
		// Compared by full name against the store's default folder list.
		if (TMailStore.DEFAULT_FOLDERS.contains(folder.getFullName())) {
			throw new BadRequestException("a default folder stays: " + name);
		}
		// Checked after the default test, so a default folder's name fails with BadRequest even if
		// the folder is missing.
		if (!folder.exists()) {
			throw new NotFoundException("no mail folder " + name);
		}
		return folder;
	}

	/** Deletes every message of the folder for good. */
	public void emptyFolder(StoreConnectModel model, String folderName) {
		connector.run(model, store -> {
			IMAPFolder folder = store.open(folderName, Folder.READ_WRITE);
			// Marks messages 1 through the current count as DELETED.
			folder.setFlags(1, folder.getMessageCount(), new Flags(Flag.DELETED), true);
			// Closing with true expunges the DELETED messages, which removes them from the server.
			folder.close(true);
			return null;
		});
	}

	public List<MailSharedFolderReaderModel> getSharedFolderReaderList(Long userId, Long folderUid) {
		// Shares are found by folder uid here, while rename, delete and set use the folder name.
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
		// Readers must belong to the owner's company.
		Long companyId = userService.get(userId).getCompanyId();
		// Old shares are deleted first, so a null or empty readerIds list removes all sharing of
		// the folder.
		sharedFolderRepository.delete(sharedFolderRepository.findByOwnerIdAndFolderName(userId, model.getFolderName()));
		for (Long readerId : model.getReaderIds() == null ? new ArrayList<Long>() : model.getReaderIds()) {
			User reader = userService.get(readerId);
			// An unknown user, a user of another company, or the owner himself throws at the first
			// such reader.
			if (reader == null || !companyId.equals(reader.getCompanyId()) || userId.equals(readerId)) {
				throw new BadRequestException("not a reader the folder can be shared with: " + readerId);
			}
			MailSharedFolder share = new MailSharedFolder();
			share.setOwnerId(userId);
			share.setFolderName(model.getFolderName());
			// folderUid is stored as the model gives it, unchecked against the server.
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
			// Null name arrays count as empty, giving empty lists.
			for (String name : folderNames == null ? new String[0] : folderNames) {
				folders.add(store.getFolder(name));
			}
			gadget.setFolderList(toModels(folders, true));
			List<MailFolderModel> quickFolders = new ArrayList<>();
			for (String name : quickFolderNames == null ? new String[0] : quickFolderNames) {
				// Each quick folder becomes a search across all folders rather than a real folder.
				QuickFolder quickFolder = QuickFolder.getByName(name);
				MailMessageListCondModel cond = new MailMessageListCondModel();
				cond.setFolder("all");
				cond.setFlag(quickFolder.getFlag());
				// A quick folder without a flag is date-based: sdate and edate become its constant
				// name plus "S" and "E". Example: a constant FOO gives "FOOS" and "FOOE".
				if (quickFolder.getFlag() == null) {
					cond.setSdate(quickFolder.name() + "S");
					cond.setEdate(quickFolder.name() + "E");
				}
				MailFolderModel quick = new MailFolderModel();
				quick.setName(name);
				// The total is the number of search hits; quick folders get no unseen count.
				quick.setTotal(messageService.search(store, cond).size());
				quickFolders.add(quick);
			}
			gadget.setQuickFolderList(quickFolders);
			return null;
		});
		return gadget;
	}

	public List<MailTagModel> getMailTagList(StoreConnectModel model) {
		// Tags are keyed by the trimmed, lowercased address, not the user id, and ordered by id.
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
		// Looking up by id and address scopes the tag to this user, so another user's tag id gives
		// not found.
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
		// Ids that are unknown or belong to another address are skipped without error.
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
		// Deletes only those of the ids that belong to this address. A derived delete query in
		// Spring Data needs a transaction, which the annotation supplies.
		searchQueryRepository.deleteByIdInAndEmail(Arrays.asList(queryIds), address(model));
	}

	/** The folders with the days their mail is kept (none: for ever). */
	@SuppressWarnings("unchecked")
	public MailFolderListModel getAllMailFolderWithAgingInfo(Long userId, StoreConnectModel model) {
		// Folders are listed without counts.
		MailFolderListModel list = getAllMailFolderOnly(userId, model);
		// The settings hold a map from folder full name to days. Values may come back as any
		// Number type, hence longValue below.
		Map<String, Number> aging = settingsManager.read(settingsManager.getByUserId(userId).getFolderAging(), LinkedHashMap.class);
		// A folder with no entry gets a null agingDay. Example: an entry "Trash" to 30 gives 30L.
		list.getFolderList().forEach(folder -> folder.setAgingDay(aging.get(folder.getFullName()) == null ? null : aging.get(folder.getFullName()).longValue()));
		return list;
	}

	/** Keeps the folder's mail for the days given (0: for ever). */
	@SuppressWarnings("unchecked")
	public void changeFolderAgingDay(Long userId, String folderName, Long agingDay) {
		WcfUserInfoEtc settings = settingsManager.getByUserId(userId);
		Map<String, Number> aging = settingsManager.read(settings.getFolderAging(), LinkedHashMap.class);
		// Example: 30 stores 30; 0 or a negative value removes the entry, which reads back as
		// null.
		if (agingDay > 0) {
			aging.put(folderName, agingDay);
		} else {
			aging.remove(folderName);
		}
		// The whole map is written back into the settings and saved.
		settings.setFolderAging(settingsManager.write(aging));
		settingsManager.save(settings);
	}

	/** Writes the folder's messages (one .eml file each) into the user's backup file, in place of the one before. */
	public MailFolderBackupModel startFolderBackup(StoreConnectModel model, String folderName) {
		File directory = backupDirectory(model);
		// The previous backup is removed first, so the directory holds only this zip.
		FileUtils.deleteQuietly(directory);
		directory.mkdirs();
		connector.run(model, store -> {
			IMAPFolder folder = store.open(folderName, Folder.READ_ONLY);
			// "/" becomes "_" so that folder "a/b" gives "a_b.zip" in the directory instead of a
			// subdirectory.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(directory, folderName.replace('/', '_') + ".zip")))) {
				for (Message message : folder.getMessages()) {
					// Each entry is named by the message's UID, for example "42.eml", and holds
					// the raw message. The zip is closed by try-with-resources before the finally
					// closes the folder.
					zip.putNextEntry(new ZipEntry(folder.getUID(message) + ".eml"));
					message.writeTo(zip);
				}
			} finally {
				folder.close(false);
			}
			return null;
		});
		// The backup runs synchronously, so the zip is closed and the status reads "complete".
		return getFolderBackupStatus(model);
	}

	public MailFolderBackupModel getFolderBackupStatus(StoreConnectModel model) {
		File[] files = backupDirectory(model).listFiles();
		MailFolderBackupModel backup = new MailFolderBackupModel();
		// The status is "none" when the directory is missing (listFiles gives null) or has no
		// files.
		backup.setStatus(files == null || files.length == 0 ? "none" : "complete");
		if (files != null && files.length > 0) {
			// The folder name is read back from the file name, so "a/b" shows as "a_b".
			backup.setFolderName(files[0].getName().replaceAll("\\.zip$", ""));
			backup.setFileSize(files[0].length());
			backup.setBackupDate(new Date(files[0].lastModified()));
		}
		return backup;
	}

	public MailFolderBackupModel deleteFolderBackup(StoreConnectModel model) {
		// Deletes the whole directory, after which the status reports "none".
		FileUtils.deleteQuietly(backupDirectory(model));
		return getFolderBackupStatus(model);
	}

	public void downloadFolderBackup(StoreConnectModel model, HttpServletRequest request, HttpServletResponse response) {
		File[] files = backupDirectory(model).listFiles();
		if (files == null || files.length == 0) {
			throw new NotFoundException("no backup");
		}
		try {
			// Sends the first file listed; startFolderBackup leaves only one.
			attachFileHelper.responseFile(request, response, files[0], files[0].getName(), files[0].length());
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception.
			throw new IllegalStateException("the backup was not sent", e);
		}
	}

	private File backupDirectory(StoreConnectModel model) {
		// The path is the attachment directory, then "mailbackup", then the address.
		return new File(directoryHelper.getAttachDirectory(), "mailbackup/" + address(model));
	}

	private static String address(StoreConnectModel model) {
		return model.getEmail().trim().toLowerCase();
	}
}
