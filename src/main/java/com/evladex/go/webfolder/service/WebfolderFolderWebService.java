package com.evladex.go.webfolder.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.webfolder.WebfolderType;
import com.evladex.go.webfolder.model.WebfolderCopyAndMoveModel;
import com.evladex.go.webfolder.model.WebfolderCreateModel;
import com.evladex.go.webfolder.model.WebfolderDeleteModel;
import com.evladex.go.webfolder.model.WebfolderFileCondModel;
import com.evladex.go.webfolder.model.WebfolderFolderModel;
import com.evladex.go.webfolder.model.WebfolderRenameModel;
import com.evladex.go.webfolder.repository.WebfolderShareRepository;

/**
 * The web folders: files under the folder the setting go.webfolder.dir names (default
 * ./data/webfolder), in user/{user id} for a user's own, group/{company id} for his company's, and
 * a user's own folders shared with others (rows: who may read, or edit, which). A file is named in
 * requests by its uid, the CRC-32 of its name.
 */
@Service
public class WebfolderFolderWebService {

	@Autowired
	private UserService userService;

	@Autowired
	private WebfolderShareRepository shareRepository;

	private final File root;

	public WebfolderFolderWebService(@Value("${go.webfolder.dir:./data/webfolder}") String webfolderDir) {
		this.root = new File(webfolderDir).getAbsoluteFile();
	}

	public WebfolderFolderModel getFolderList(Long userId, WebfolderFolderModel model, String fullPath, String searchType) {
		model.setFullPath(fullPath);
		if ("share".equals(model.getType()) && model.getUserSeq() == null) {
			model.setFolderList(shareRepository.findByReaderIdOrderById(userId).stream().map(share -> {
				WebfolderFolderModel.Entry entry = new WebfolderFolderModel.Entry();
				entry.setName(StringUtils.substringAfterLast(share.getPath(), "/"));
				entry.setPath(share.getPath());
				entry.setOwnerId(share.getOwnerId());
				return entry;
			}).collect(Collectors.toList()));
			model.setFileList(new ArrayList<>());
			return model;
		}
		File folder = resolve(userId, WebfolderType.getByValue(model.getType()), model.getUserSeq() == null ? 0 : model.getUserSeq(), model.getPath(), false);
		File[] items = folder.listFiles(item -> StringUtils.containsIgnoreCase(item.getName(), StringUtils.defaultString(model.getKeyWord())));
		Comparator<File> order = "size".equals(model.getSortby()) ? Comparator.comparingLong(File::length)
				: "date".equals(model.getSortby()) ? Comparator.comparingLong(File::lastModified) : Comparator.comparing(item -> item.getName().toLowerCase());
		List<File> sorted = Arrays.stream(items).sorted("desc".equals(model.getSortDir()) ? order.reversed() : order).collect(Collectors.toList());
		model.setFolderList(sorted.stream().filter(File::isDirectory).map(item -> toEntry(item, model.getPath())).collect(Collectors.toList()));
		List<WebfolderFolderModel.Entry> files = sorted.stream().filter(File::isFile).map(item -> toEntry(item, model.getPath())).collect(Collectors.toList());
		model.setFileList(OrgReader.toPageModel(files, Math.max(model.getCurrentPage(), 1) - 1, model.getPageBase() > 0 ? model.getPageBase() : 20).getContent());
		model.setTotal(files.size());
		return model;
	}

	private static WebfolderFolderModel.Entry toEntry(File item, String path) {
		WebfolderFolderModel.Entry entry = new WebfolderFolderModel.Entry();
		entry.setUid(uid(item.getName()));
		entry.setName(item.getName());
		entry.setPath(StringUtils.removeEnd(StringUtils.defaultString(path), "/") + "/" + item.getName());
		entry.setSize(item.isFile() ? item.length() : 0);
		entry.setUpdatedAt(new Date(item.lastModified()));
		return entry;
	}

	public void addWebfolder(Long userId, WebfolderCreateModel model) {
		File folder = new File(resolve(userId, model, true), checkName(model.getFolderName()));
		if (folder.exists()) {
			throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
		}
		folder.mkdirs();
	}

	public void deleteWebfoldersAndFiles(Long userId, WebfolderDeleteModel model) {
		File folder = resolve(userId, model, true);
		getItems(folder, model.getFolderNames(), model.getUids()).forEach(FileUtils::deleteQuietly);
	}

	/** Names a folder or file anew; a name already there is refused. */
	public void renameWebfolder(Long userId, WebfolderRenameModel model) {
		File folder = resolve(userId, model, true);
		File item = getItems(folder, Arrays.asList(model.getName()), null).get(0);
		File renamed = new File(folder, checkName(model.getNewName()));
		if (renamed.exists()) {
			throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
		}
		if (!item.renameTo(renamed)) {
			throw new IllegalStateException("not renamed: " + item);
		}
	}

	/** Copies or moves the items into the target folder, in place of those of their names there; a folder does not go into itself. */
	public void copyMoveWebfoldersAndFiles(Long userId, WebfolderCopyAndMoveModel model) {
		File folder = resolve(userId, model, model.isMove());
		File target = resolve(userId, model.getTargetType(), model.getTargetSharedUserSeq(), model.getTargetPath(), true);
		for (File item : getItems(folder, model.getFolderNames(), model.getUids())) {
			File copy = new File(target, item.getName());
			if (copy.equals(item)) {
				continue;
			}
			if ((target.getPath() + File.separator).startsWith(item.getPath() + File.separator)) {
				throw new BadRequestException("a folder does not go into itself: " + item.getName());
			}
			try {
				FileUtils.deleteQuietly(copy);
				if (item.isDirectory()) {
					FileUtils.copyDirectory(item, copy);
				} else {
					FileUtils.copyFile(item, copy);
				}
			} catch (IOException e) {
				throw new IllegalStateException("not copied: " + item, e);
			}
			if (model.isMove()) {
				FileUtils.deleteQuietly(item);
			}
		}
	}

	/** The folders of the names and the files of the uids in the folder; NotFoundException for one not there. */
	public List<File> getItems(File folder, List<String> names, long[] uids) {
		List<File> items = new ArrayList<>();
		for (String name : names == null ? new ArrayList<String>() : names) {
			File item = new File(folder, checkName(name));
			if (!item.exists()) {
				throw new NotFoundException("nothing named " + name);
			}
			items.add(item);
		}
		for (long uid : uids == null ? new long[0] : uids) {
			File[] files = folder.listFiles(item -> item.isFile() && uid(item.getName()) == uid);
			if (files == null || files.length == 0) {
				throw new NotFoundException("no file " + uid);
			}
			items.add(files[0]);
		}
		return items;
	}

	public File resolve(Long userId, WebfolderFileCondModel model, boolean write) {
		return resolve(userId, model.getType(), model.getSharedUserSeq(), model.getPath(), write);
	}

	/**
	 * The folder at the path of the user's own web folder, his company's, or (share) of the owner's
	 * that the owner shares with him (to edit, for a change): NotFoundException when it is not there,
	 * UnauthorizedException when it is not shared so, BadRequestException for a path leaving it.
	 */
	public File resolve(Long userId, WebfolderType type, long ownerId, String path, boolean write) {
		String cleaned = "/" + StringUtils.strip(StringUtils.defaultString(path).replace('\\', '/'), "/");
		File base;
		if (type == WebfolderType.GROUP) {
			base = new File(root, "group/" + userService.get(userId).getCompanyId());
		} else if (type == WebfolderType.SHARE && ownerId != userId) {
			boolean shared = shareRepository.findByReaderIdOrderById(userId).stream().anyMatch(share -> share.getOwnerId() == ownerId
					&& (cleaned.equals(share.getPath()) || cleaned.startsWith(share.getPath() + "/")) && (!write || "e".equals(share.getAuth())));
			if (!shared) {
				throw new UnauthorizedException("the folder is not shared with you: " + cleaned);
			}
			base = new File(root, "user/" + ownerId);
		} else {
			base = new File(root, "user/" + userId);
		}
		base.mkdirs();
		try {
			File folder = new File(base, cleaned).getCanonicalFile();
			if (!(folder.getPath() + File.separator).startsWith(base.getCanonicalPath() + File.separator)) {
				throw new BadRequestException("not a web folder path: " + path);
			}
			if (!folder.isDirectory()) {
				throw new NotFoundException("no web folder " + cleaned);
			}
			return folder;
		} catch (IOException e) {
			throw new BadRequestException("not a web folder path: " + path);
		}
	}

	/** The user's own folder at the path, to share. */
	public String checkSharedPath(Long userId, String path) {
		resolve(userId, WebfolderType.USER, userId, path, true);
		return "/" + StringUtils.strip(path.replace('\\', '/'), "/");
	}

	/** A file's uid: the CRC-32 of its name. */
	public static long uid(String name) {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}

	/** The name of a folder or file, refused when it could name another place. */
	public static String checkName(String name) {
		if (StringUtils.isBlank(name) || name.contains("/") || name.contains("\\") || name.indexOf('\0') >= 0 || ".".equals(name) || "..".equals(name)) {
			throw new BadRequestException("not a name: " + name);
		}
		return name;
	}
}
