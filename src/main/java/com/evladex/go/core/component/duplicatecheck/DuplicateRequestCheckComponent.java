package com.evladex.go.core.component.duplicatecheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.MessageSourceHelper;

/**
 * Refuses a request while another one with the same key is running: callers call start before
 * the work and done in a finally block. Only the check that started a key ends it, so the done of
 * a refused request leaves the running one in place.
 */
@Component
public class DuplicateRequestCheckComponent {

	private static final Logger log = LoggerFactory.getLogger(DuplicateRequestCheckComponent.class);

	private final ConcurrentMap<String, DuplicateRequestCheck> running = new ConcurrentHashMap<>();

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** Marks the check's key running; answers 400 (BadRequestException) if it already is. */
	public void start(DuplicateRequestCheck check) {
		if (!tryStart(check)) {
			log.info("duplicate request refused: {}", check);
			throw new BadRequestException(messageSourceHelper.getMessage("common.duplicate.request", check.getMessage()));
		}
	}

	/** Ends the check's key if this check started it. */
	public void done(DuplicateRequestCheck check) {
		if (check != null && check.getKey() != null) {
			running.remove(check.getKey(), check);
		}
	}

	/** Starts each check whose key is free and returns those; the others are left out. */
	public <T extends DuplicateRequestCheck> List<T> bulkStart(List<T> checks) {
		List<T> started = new ArrayList<>();
		for (T check : checks) {
			if (tryStart(check)) {
				started.add(check);
			} else {
				log.info("duplicate request skipped: {}", check);
			}
		}
		return started;
	}

	public void bulkDone(List<? extends DuplicateRequestCheck> checks) {
		if (checks != null) {
			checks.forEach(this::done);
		}
	}

	/** Takes the key if it is free, or if the check holding it ran past its timeout. */
	private boolean tryStart(DuplicateRequestCheck check) {
		check.setStartedAt(new Date());
		DuplicateRequestCheck holder = running.putIfAbsent(check.getKey(), check);
		return holder == null || (holder.getTimeout() != null && holder.getStartedAt().getTime() + holder.getTimeout() < System.currentTimeMillis()
				&& running.replace(check.getKey(), holder, check));
	}
}
