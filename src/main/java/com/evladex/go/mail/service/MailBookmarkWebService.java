/*
 * Keeps a user's mailbox bookmarks as rows of type, name, value and rowNum, the 1-based position
 * that orders them. saveBookmark appends at count plus one and skips a bookmark whose type and
 * value already exist. updateBookmark rewrites positions from an id array, and changeBookmark
 * repoints bookmarks found by their old value. Each write method runs in its own transaction.
 */
package com.evladex.go.mail.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.mail.domain.MailBookmark;
import com.evladex.go.mail.domain.model.MailBookmarkModel;
import com.evladex.go.mail.repository.MailBookmarkRepository;

/** The bookmarks of a user's mailbox, in his order. */
@Service
public class MailBookmarkWebService {

	@Autowired
	private MailBookmarkRepository repository;

	public List<MailBookmarkModel> getBookmarkList(Long userId) {
		// Maps each row to a model field by field, in rowNum order.
		return repository.findByUserIdOrderByRowNum(userId).stream().map(bookmark -> {
			MailBookmarkModel model = new MailBookmarkModel();
			model.setId(bookmark.getId());
			model.setBookmarkType(bookmark.getBookmarkType());
			model.setBookmarkName(bookmark.getBookmarkName());
			model.setBookmarkValue(bookmark.getBookmarkValue());
			model.setRowNum(bookmark.getRowNum());
			return model;
		}).collect(Collectors.toList());
	}

	/** Adds the bookmark last (a bookmark of the same value is there only once). */
	@Transactional
	public void saveBookmark(Long userId, String bookmarkType, String bookmarkName, String bookmarkValue) {
		// Duplicates are judged by type and value only, so a repeated call with a new name is
		// ignored and the old name stays.
		if (!repository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, bookmarkType, bookmarkValue).isEmpty()) {
			return;
		}
		MailBookmark bookmark = new MailBookmark();
		bookmark.setUserId(userId);
		bookmark.setBookmarkType(bookmarkType);
		bookmark.setBookmarkName(bookmarkName);
		bookmark.setBookmarkValue(bookmarkValue);
		// Position is the current count plus one: with 3 bookmarks, the new one gets rowNum 4.
		bookmark.setRowNum(repository.findByUserIdOrderByRowNum(userId).size() + 1);
		repository.save(bookmark);
	}

	/** Orders the user's bookmarks as the ids come. */
	@Transactional
	public void updateBookmark(Long userId, Long[] bookmarkSeqArray) {
		List<MailBookmark> bookmarks = repository.findByUserIdOrderByRowNum(userId);
		// Array position i becomes rowNum i + 1. Example: [12, 5] gives bookmark 12 rowNum 1 and
		// bookmark 5 rowNum 2. Bookmarks whose ids are absent from the array keep their old
		// rowNum.
		for (int i = 0; i < bookmarkSeqArray.length; i++) {
			Long id = bookmarkSeqArray[i];
			int rowNum = i + 1;
			// An id that is not among this user's bookmarks throws before the save call is
			// reached.
			bookmarks.stream().filter(bookmark -> bookmark.getId().equals(id)).findFirst()
					.orElseThrow(() -> new NotFoundException("no bookmark " + id)).setRowNum(rowNum);
		}
		// Saves the whole list, including bookmarks that were not repositioned.
		repository.save(bookmarks);
	}

	@Transactional
	public void deleteBookmark(Long userId, String bookmarkType, String bookmarkValue) {
		// Deletes every row that matches type and value; when none match, nothing is deleted.
		repository.delete(repository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, bookmarkType, bookmarkValue));
	}

	/** Renames the bookmark of the value and points it at the new one. */
	@Transactional
	public void changeBookmark(Long userId, String bookmarkType, String bookmarkName, String bookmarkValue, String preBookmarkValue) {
		// Every row with the old value gets the new name and value. Rows of other types are
		// untouched.
		List<MailBookmark> bookmarks = repository.findByUserIdAndBookmarkTypeAndBookmarkValue(userId, bookmarkType, preBookmarkValue);
		if (bookmarks.isEmpty()) {
			throw new NotFoundException("no bookmark " + preBookmarkValue);
		}
		bookmarks.forEach(bookmark -> {
			bookmark.setBookmarkName(bookmarkName);
			bookmark.setBookmarkValue(bookmarkValue);
		});
		repository.save(bookmarks);
	}
}
