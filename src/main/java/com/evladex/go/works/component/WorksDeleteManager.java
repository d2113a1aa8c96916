package com.evladex.go.works.component;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.repository.AppletActivityRepository;
import com.evladex.go.works.repository.AppletConfigRepository;
import com.evladex.go.works.repository.AppletDocRepository;
import com.evladex.go.works.repository.AppletRepository;
import com.evladex.go.works.service.WorksIndexImportService;

import lombok.extern.slf4j.Slf4j;

/**
 * Clears the works applets flagged deleted for good, with their documents, activities, settings
 * and index entries.
 */
@Slf4j
@Component
public class WorksDeleteManager {

	@Autowired
	private AppletRepository appletRepository;
	@Autowired
	private AppletDocRepository appletDocRepository;
	@Autowired
	private AppletActivityRepository appletActivityRepository;
	@Autowired
	private AppletConfigRepository appletConfigRepository;
	@Autowired
	private SearchIndex searchIndex;

	/**
	 * Removes the applets deleted more than days days ago, pageSize at a time, at most pages
	 * pages a call (the rest waits for the next call, so that one call stays short).
	 */
	@Transactional
	public void clearDeletedAppletInDay(int days, int pageSize, int pages) {
		Date before = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
		for (int page = 0; page < pages; page++) {
			List<Applet> applets = appletRepository.findByDeletedTrueAndDeletedAtBeforeOrderByIdAsc(before, new PageRequest(0, pageSize));
			if (applets.isEmpty()) {
				return;
			}
			List<Long> ids = applets.stream().map(Applet::getId).collect(Collectors.toList());
			appletDocRepository.deleteByAppletIdIn(ids);
			appletActivityRepository.deleteByAppletIdIn(ids);
			appletConfigRepository.deleteByAppletIdIn(ids);
			ids.forEach(id -> searchIndex.delete(WorksIndexImportService.COLLECTION, "appletId", id));
			appletRepository.delete(applets);
			appletRepository.flush();
			log.info("{} deleted works applets cleared", applets.size());
		}
	}
}
