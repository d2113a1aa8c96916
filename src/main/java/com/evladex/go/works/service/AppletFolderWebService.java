/*
 * Keeps each user's folders as AppletConfig rows of type FOLDER that have no applet but the user's
 * id. The name is kept in name, the applet ids as a JSON list in data, and updatedAt serves as the
 * folder's last access time. Membership is kept only in these lists. The root is therefore worked
 * out as the readable applets found in none of the user's folders, and moveTo rewrites every
 * folder's list.
 */
package com.evladex.go.works.service;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletFolderModel;
import com.evladex.go.works.domain.model.AppletFolderRequestModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;

/**
 * A user's folders of applets; an applet in none of them is at his root.
 */
@Service
@Transactional
public class AppletFolderWebService extends AppletBaseService {

	public AppletFolderModel createFolder(AppletFolderModel model) {
		AppletConfig folder = new AppletConfig(AppletConfig.Type.FOLDER, null, userId());
		folder.setName(model.getName());
		// The given applet ids are stored as they are, as the folder's JSON list.
		folder.setData(WorksJson.write(model.getAppletIds()));
		return toModel(appletConfigRepository.save(folder));
	}

	/** Renames the folder. */
	public AppletFolderModel saveFolder(AppletFolderModel model) {
		AppletConfig folder = getConfig(model.getId(), AppletConfig.Type.FOLDER, userId());
		folder.setName(model.getName());
		return toModel(folder);
	}

	/** Deletes the folder; its applets go back to the root. */
	public void deleteFolder(Long folderId) {
		appletConfigRepository.delete(getConfig(folderId, AppletConfig.Type.FOLDER, userId()));
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getAppletsByFolder(Long folderId, String orderBy) {
		List<Long> appletIds = toModel(getConfig(folderId, AppletConfig.Type.FOLDER, userId())).getAppletIds();
		// Only applets the user can still read are returned; ids of any other applet stored in the
		// folder are skipped.
		return simple(getApplets(Access.READ).stream().filter(applet -> appletIds.contains(applet.getId())).collect(Collectors.toList()), orderBy);
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getAppletsByRoot(String orderBy) {
		// The ids in all of the user's folders together; an applet is at the root only if it is
		// missing from every one of them.
		Set<Long> inFolders = folders().stream().flatMap(folder -> toModel(folder).getAppletIds().stream()).collect(Collectors.toSet());
		return simple(getApplets(Access.READ).stream().filter(applet -> !inFolders.contains(applet.getId())).collect(Collectors.toList()), orderBy);
	}

	public void refreshFolderAccessedAt(Long folderId) {
		// updatedAt is the value getFolders sorts by for "accessedAt".
		getConfig(folderId, AppletConfig.Type.FOLDER, userId()).setUpdatedAt(new Date());
	}

	/** The user's folders by name, or the one he opened last first (accessedAt). */
	@Transactional(readOnly = true)
	public List<AppletFolderModel> getFolders(String orderBy) {
		// "accessedAt" sorts by updatedAt, latest first; any other value sorts by name, ignoring
		// case.
		Comparator<AppletFolderModel> order = "accessedAt".equals(orderBy) ? Comparator.comparing(AppletFolderModel::getAccessedAt).reversed()
				: Comparator.comparing(folder -> String.valueOf(folder.getName()).toLowerCase());
		return folders().stream().map(this::toModel).sorted(order).collect(Collectors.toList());
	}

	/** Moves the applets into the folder (none: to the root), out of the others. */
	public void moveTo(AppletFolderRequestModel model) {
		AppletConfig target = model.getFolderId() == null ? null : getConfig(model.getFolderId(), AppletConfig.Type.FOLDER, userId());
		for (AppletConfig folder : folders()) {
			List<Long> appletIds = toModel(folder).getAppletIds();
			// Every folder loses the moved applets first. With A [1,2] and B [3], moving [2,3]
			// into B gives A [1] and B [2,3].
			appletIds.removeAll(model.getAppletIds());
			// With no target folder, that is a move to the root, no folder matches, so the applets
			// are only removed.
			if (folder == target) {
				// READ is checked on each applet only when it is added to a folder.
				model.getAppletIds().forEach(appletId -> getApplet(appletId, Access.READ));
				appletIds.addAll(model.getAppletIds());
			}
			// Every folder's list is written back, including those that did not change.
			folder.setData(WorksJson.write(appletIds));
		}
	}

	private List<AppletConfig> folders() {
		// Only the current user's folders, so moves and the root never touch other users' folders.
		return appletConfigRepository.findByTypeAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.FOLDER, userId());
	}

	private AppletFolderModel toModel(AppletConfig folder) {
		AppletFolderModel model = new AppletFolderModel();
		model.setId(folder.getId());
		model.setName(folder.getName());
		model.setAppletIds(WorksJson.readList(folder.getData(), Long.class));
		model.setAccessedAt(folder.getUpdatedAt());
		return model;
	}
}
