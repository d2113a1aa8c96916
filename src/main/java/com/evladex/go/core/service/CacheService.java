/*
 * Lists and empties caches, either those of this node's Spring CacheManager or those of a named
 * host. A remote host is reached through its internal cache endpoints via InternalApiExecutor,
 * after its name is resolved to a host id.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.InternalApiExecutor;
import com.evladex.go.core.domain.model.CacheModel;
import com.evladex.go.core.domain.model.NameListModel;

/**
 * The caches of the nodes: a node's own (its CacheManager), and another's (or this one's) through
 * its /internal servlet.
 */
@Service
public class CacheService {

	@Autowired
	private CacheManager cacheManager;

	@Autowired
	private InternalApiExecutor internalApiExecutor;

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * The host's caches as JSON (a list of name and size), null when the host did not answer.
	 */
	public String getCacheList(String hostName, String serviceType) {
		// The executor's Optional is empty when the host gave no answer; both that and a non-2xx
		// status end as null.
		ResponseEntity<String> response = internalApiExecutor.executeByServiceType(configProvider.getHostIdByName(hostName), "/internal/cache/info/list",
				serviceType, HttpMethod.GET, String.class).orElse(null);
		return response == null || !response.getStatusCode().is2xxSuccessful() ? null : response.getBody();
	}

	public void evictCache(List<String> names, String hostName, String serviceType) {
		ResponseEntity<String> response = internalApiExecutor.executeByServiceType(configProvider.getHostIdByName(hostName), "/internal/cache/info/evict",
				serviceType, HttpMethod.PUT, new NameListModel(names), String.class).orElse(null);
		// A failed eviction throws, naming the status or saying there was no answer, whereas a
		// failed listing only returns null.
		if (response == null || !response.getStatusCode().is2xxSuccessful()) {
			throw new BadRequestException("caches not evicted on " + hostName + ": " + (response == null ? "no answer" : response.getStatusCode()));
		}
	}

	/** This node's caches. */
	public List<CacheModel> getCacheInfoList() {
		List<CacheModel> models = new ArrayList<>();
		for (String name : cacheManager.getCacheNames()) {
			Object nativeCache = cacheManager.getCache(name).getNativeCache();
			// The size is known only when the native cache is a Map; any other backing store
			// reports -1.
			models.add(new CacheModel(name, nativeCache instanceof Map ? ((Map<?, ?>) nativeCache).size() : -1));
		}
		return models;
	}

	/** Empties this node's named caches; an unknown name evicts nothing. */
	public void evictCacheInfo(List<String> names) {
		// Every name is looked up before any cache is cleared, so an unknown name throws
		// NotFoundException with no cache emptied; a null list clears nothing.
		List<Cache> caches = new ArrayList<>();
		for (String name : names == null ? new ArrayList<String>() : names) {
			Cache cache = cacheManager.getCache(name);
			if (cache == null) {
				throw new NotFoundException("no cache named " + name);
			}
			caches.add(cache);
		}
		caches.forEach(Cache::clear);
	}
}
