package com.evladex.go.core.component.search;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.BytesRef;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/**
 * The program's search index, in process (Lucene): one index per collection (a module's kind of
 * entry, e.g. "todo"), each in a folder under the one the setting go.search.dir names (default
 * ./data/search). Every write opens, commits and closes its own writer, so the user side and the
 * admin side can share the folders; a writer waits while the other side holds the lock.
 */
@Component
public class SearchIndex {

	private static final String ID = "_id";

	private static final String DATE = "_date";

	private static final long LOCK_WAIT_MILLIS = 30000;

	/** One lock per index folder for all contexts of this process. */
	private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

	private final File root;

	private final Analyzer analyzer = new CJKAnalyzer();

	public SearchIndex(@Value("${go.search.dir:./data/search}") String searchDir) {
		this.root = new File(searchDir).getAbsoluteFile();
	}

	/** Adds the entries, each replacing the entry of the same id. */
	public void save(String collection, List<SearchDocument> documents) {
		write(collection, writer -> {
			for (SearchDocument document : documents) {
				writer.updateDocument(new Term(ID, document.getId()), toDocument(document));
			}
		});
	}

	public void save(String collection, SearchDocument document) {
		save(collection, Collections.singletonList(document));
	}

	/** Removes the entries whose key field holds the value (the id field is "_id"). */
	public void delete(String collection, String field, Object value) {
		write(collection, writer -> writer.deleteDocuments(new Term(field, String.valueOf(value))));
	}

	/** Removes the entries the query finds. */
	public void delete(String collection, SearchQuery searchQuery) {
		write(collection, writer -> writer.deleteDocuments(toQuery(searchQuery)));
	}

	public void deleteById(String collection, Object id) {
		delete(collection, ID, id);
	}

	/** Removes the entries dated within from and to (a null end is open). */
	public void deleteByDate(String collection, Date from, Date to) {
		write(collection, writer -> writer.deleteDocuments(dateQuery(from, to)));
	}

	public void deleteAll(String collection) {
		write(collection, IndexWriter::deleteAll);
	}

	/** One page of the ids of the entries the query finds, newest first. */
	public SearchResult search(String collection, SearchQuery searchQuery, Pageable pageable) {
		return search(collection, searchQuery, pageable.getOffset(), pageable.getPageSize(),
				new Sort(new SortField(DATE, SortField.Type.LONG, true), SortField.FIELD_DOC));
	}

	/** The ids of at most size entries the query finds, those matching its words best first. */
	public List<String> searchByScore(String collection, SearchQuery searchQuery, int size) {
		return search(collection, searchQuery, 0, size, Sort.RELEVANCE).getIds();
	}

	private SearchResult search(String collection, SearchQuery searchQuery, int offset, int size, Sort sort) {
		try (Directory directory = FSDirectory.open(folder(collection).toPath())) {
			if (!DirectoryReader.indexExists(directory)) {
				return new SearchResult(Collections.emptyList(), 0);
			}
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				Query query = toQuery(searchQuery);
				int total = searcher.count(query);
				List<String> ids = new ArrayList<>();
				if (total > 0) {
					ScoreDoc[] hits = searcher.search(query, Math.min(offset + size, total), sort).scoreDocs;
					for (int i = offset; i < hits.length; i++) {
						ids.add(searcher.doc(hits[i].doc).get(ID));
					}
				}
				return new SearchResult(ids, total);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Document toDocument(SearchDocument source) {
		Document document = new Document();
		document.add(new StringField(ID, source.getId(), Field.Store.YES));
		long time = source.getDate().getTime();
		document.add(new LongPoint(DATE, time));
		document.add(new NumericDocValuesField(DATE, time));
		source.getKeys().forEach((field, values) -> values.forEach(value -> document.add(new StringField(field, value, Field.Store.NO))));
		source.getTexts().forEach((field, text) -> document.add(new TextField(field, text.toString(), Field.Store.NO)));
		return document;
	}

	private Query toQuery(SearchQuery searchQuery) throws IOException {
		BooleanQuery.Builder query = new BooleanQuery.Builder();
		query.add(new MatchAllDocsQuery(), Occur.MUST);
		for (SearchQuery.Match match : searchQuery.getMatches()) {
			List<String> words = words(match.getText());
			if (words.isEmpty()) {
				return new MatchNoDocsQuery();
			}
			for (String word : words) {
				BooleanQuery.Builder anyField = new BooleanQuery.Builder();
				for (String field : match.getFields()) {
					anyField.add(new TermQuery(new Term(field, word)), Occur.SHOULD);
				}
				query.add(anyField.build(), Occur.MUST);
			}
		}
		searchQuery.getFilters().forEach((field, values) -> {
			List<BytesRef> terms = new ArrayList<>();
			values.forEach(value -> terms.add(new BytesRef(value)));
			query.add(new TermInSetQuery(field, terms), Occur.FILTER);
		});
		if (searchQuery.getFromDate() != null || searchQuery.getToDate() != null) {
			query.add(dateQuery(searchQuery.getFromDate(), searchQuery.getToDate()), Occur.FILTER);
		}
		return query.build();
	}

	private Query dateQuery(Date from, Date to) {
		return LongPoint.newRangeQuery(DATE, from == null ? Long.MIN_VALUE : from.getTime(), to == null ? Long.MAX_VALUE : to.getTime());
	}

	/** The words the analyser makes of a text, as they are indexed. */
	private List<String> words(String text) throws IOException {
		List<String> words = new ArrayList<>();
		try (TokenStream stream = analyzer.tokenStream("", text)) {
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			stream.reset();
			while (stream.incrementToken()) {
				words.add(term.toString());
			}
			stream.end();
		}
		return words;
	}

	private File folder(String collection) {
		return new File(root, collection);
	}

	private void write(String collection, IndexWork work) {
		File folder = folder(collection);
		synchronized (LOCKS.computeIfAbsent(folder.getPath(), path -> new Object())) {
			try (Directory directory = FSDirectory.open(folder.toPath()); IndexWriter writer = openWriter(directory)) {
				work.run(writer);
				writer.commit();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Opens a writer, waiting while another process holds the index. */
	private IndexWriter openWriter(Directory directory) throws IOException {
		long giveUpAt = System.currentTimeMillis() + LOCK_WAIT_MILLIS;
		while (true) {
			try {
				return new IndexWriter(directory, new IndexWriterConfig(analyzer));
			} catch (LockObtainFailedException e) {
				if (System.currentTimeMillis() > giveUpAt) {
					throw e;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	private interface IndexWork {
		void run(IndexWriter writer) throws IOException;
	}
}
