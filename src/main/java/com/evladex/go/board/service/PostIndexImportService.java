package com.evladex.go.board.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.board.domain.Post;
import com.evladex.go.board.domain.PostComment;
import com.evladex.go.board.repository.PostCommentRepository;
import com.evladex.go.board.repository.PostRepository;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.core.service.UserService;

/**
 * The board collection of the search index: one entry per post, with its board, header and
 * company as keys and its title, content (as text), comments, attachments (names, and the text of
 * text files) and writer's name as text.
 */
@Service
public class PostIndexImportService extends IndexImportService {

	public static final String COLLECTION = "board";

	private static final int PAGE_SIZE = 100;

	@Autowired
	private PostRepository postRepository;
	@Autowired
	private PostCommentRepository postCommentRepository;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private UserService userService;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		// A null lower bound becomes the epoch and a null upper bound becomes the latest Date, so
		// an open range takes in every post. Ordering by id keeps pages from shifting between
		// requests.
		return toDocuments(postRepository.findByCreatedAtBetweenOrderByIdAsc(from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to,
				pageable));
	}

	/** Imports the posts made within the dates, of the company only when one is given. */
	public void importWithCreatedAtAndCompany(Long companyId, Date from, Date to) {
		if (companyId == null) {
			importWithCreatedAt(from, to);
			return;
		}
		// The loop stops on the first page with fewer than PAGE_SIZE posts. With 250 posts, pages
		// 0 and 1 hold 100 each and page 2 holds 50, so it stops there. With exactly 200, an empty
		// page 2 is saved and then the loop ends.
		for (int page = 0;; page++) {
			List<SearchDocument> documents = toDocuments(postRepository.findByCompanyIdAndCreatedAtBetweenOrderByIdAsc(companyId,
					from == null ? new Date(0) : from, to == null ? new Date(Long.MAX_VALUE) : to,
					new PageRequest(page, PAGE_SIZE)));
			searchIndex.save(COLLECTION, documents);
			if (documents.size() < PAGE_SIZE) {
				break;
			}
		}
	}

	/** Writes the post's entry anew. */
	public void index(Post post) {
		searchIndex.save(COLLECTION, toDocument(post));
	}

	public void remove(Long postId) {
		searchIndex.deleteById(COLLECTION, postId);
	}

	private List<SearchDocument> toDocuments(List<Post> posts) {
		List<SearchDocument> documents = new ArrayList<>();
		posts.forEach(post -> documents.add(toDocument(post)));
		return documents;
	}

	private SearchDocument toDocument(Post post) {
		User writer = userService.get(post.getWriterId());
		// Content is parsed as HTML by Jsoup and only its text is indexed. Null content or an
		// unknown writer gives a null text value.
		SearchDocument document = new SearchDocument(post.getId(), post.getCreatedAt())
				.key("boardId", post.getBoardId())
				.key("headerId", post.getHeaderId())
				.key("companyId", post.getCompanyId())
				.text("title", post.getTitle())
				.text("content", post.getContent() == null ? null : Jsoup.parse(post.getContent()).text())
				.text("userName", writer == null ? null : writer.getName());
		// text is called once per comment under the same field name, in comment id order.
		for (PostComment comment : postCommentRepository.findByPostIdOrderByIdAsc(post.getId())) {
			document.text("comments", comment.getContent());
		}
		for (AttachFile attach : attachFileHelper.getAttachFiles(BoardService.POST_ATTACH, post.getId())) {
			document.text("attachFileNames", attach.getName());
			// readText is called for every attachment, whatever its type.
			document.text("attachFileContents", attachFileHelper.readText(attach));
		}
		return document;
	}
}
