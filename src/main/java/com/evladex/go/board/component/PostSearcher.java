package com.evladex.go.board.component;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.Post;
import com.evladex.go.board.domain.model.SearchPostModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.PostRepository;
import com.evladex.go.board.service.BoardService;
import com.evladex.go.board.service.PostIndexImportService;
import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.OrgReader;

/**
 * Finds posts in the search index, within the boards given that the user may read, newest first;
 * the posts are read from the database, so entries of posts deleted meanwhile are left out.
 */
@Component
@Transactional(readOnly = true)
public class PostSearcher {

	/** The text fields a simple search looks in. */
	private static final String[] ALL_FIELDS = { "title", "content", "comments", "attachFileNames", "attachFileContents", "userName" };

	@Autowired
	private SearchIndex searchIndex;
	@Autowired
	private PostRepository postRepository;
	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private BoardService boardService;
	@Autowired
	private ACLBoardService aclBoardService;

	/**
	 * A simple search (stype "simple") finds posts holding every word of the keyword in any of
	 * their texts; a detailed one those whose texts hold the words given for each (title, content,
	 * comments, attachFileNames, attachFileContents, userName). Both within the dates.
	 */
	public PageModel<SearchPostModel> getPostSearchResult(Long userId, List<Long> boardIds, String stype, String keyword, String title, String content,
			String comments, String attachFileNames, String attachFileContents, String userName, Date fromDate, Date toDate, int page, int offset) {
		SearchQuery query = new SearchQuery().dateRange(fromDate, toDate);
		if ("detail".equalsIgnoreCase(stype)) {
			query.match("title", title).match("content", content).match("comments", comments).match("attachFileNames", attachFileNames)
					.match("attachFileContents", attachFileContents).match("userName", userName);
		} else {
			query.matchAny(keyword, ALL_FIELDS);
		}
		List<Long> readable = boardRepository.findAll(boardIds).stream().filter(board -> aclBoardService.canRead(userId, board)).map(Board::getId)
				.collect(Collectors.toList());
		return search(query.filter("boardId", readable), userId, page, offset, SearchPostModel::new);
	}

	/** One board's posts (under the header, if given) whose fields of the searchType hold the keyword (all posts for none). */
	public <T extends StreamPostModel> PageModel<T> searchBoard(Long userId, Long boardId, Long headerId, String searchType, String keyword, Date fromDate,
			Date toDate, int page, int offset, Supplier<T> kind) {
		String[] fields = "title".equals(searchType) ? new String[] { "title" } : "content".equals(searchType) ? new String[] { "content" }
				: "writer".equals(searchType) || "userName".equals(searchType) ? new String[] { "userName" }
				: "comments".equals(searchType) ? new String[] { "comments" } : new String[] { "title", "content" };
		SearchQuery query = new SearchQuery().matchAny(keyword, fields).dateRange(fromDate, toDate).filter("boardId", Collections.singleton(boardId));
		if (headerId != null) {
			query.filter("headerId", Collections.singleton(headerId));
		}
		return search(query, userId, page, offset, kind);
	}

	private <T extends StreamPostModel> PageModel<T> search(SearchQuery query, Long userId, int page, int offset, Supplier<T> kind) {
		SearchResult result = searchIndex.search(PostIndexImportService.COLLECTION, query, new PageRequest(page, offset));
		List<Long> ids = result.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
		Map<Long, Post> posts = ids.isEmpty() ? Collections.emptyMap()
				: postRepository.findByIdIn(ids).stream().collect(Collectors.toMap(Post::getId, Function.identity()));
		List<T> models = ids.stream().map(posts::get).filter(Objects::nonNull).map(post -> boardService.toModel(post, kind.get(), userId))
				.collect(Collectors.toList());
		return OrgReader.toPageModel(models, page, offset, result.getTotal());
	}
}
