/*
 * Keeps each user's favourite forms as rows carrying a form id, an optional department id and a
 * sequence number. Every method first loads the user's rows sorted by seq and works on that list.
 * Listing adds form and department names, adding appends a new row, reordering rewrites seq and
 * removal deletes the chosen rows.
 */
package com.evladex.go.appr.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.FavoriteForm;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.FavoriteFormModel;
import com.evladex.go.appr.repository.FavoriteFormRepository;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * A user's favourite forms, each with the department he drafts it in, in his order.
 */
@Service
@Transactional
public class FavoriteFormWebService {

	@Autowired private FavoriteFormRepository favoriteFormRepository;
	@Autowired private FormRepository formRepository;
	@Autowired private ApprFormAdminWebService formAdminWebService;
	@Autowired private DocumentService documentService;
	@Autowired private SessionContext sessionContext;

	public List<FavoriteFormModel> getFavoriteFormList(Long userId) {
		return favoriteFormRepository.findByOwnerIdOrderBySeqAsc(userId).stream().map(favorite -> {
			FavoriteFormModel model = new FavoriteFormModel();
			BeanUtils.copyProperties(favorite, model);
			Form form = formRepository.findOne(favorite.getFormId());
			// A form id with no stored form gives a null name rather than an error.
			model.setFormName(form == null ? null : form.getName());
			model.setDeptName(documentService.deptName(favorite.getDeptId()));
			return model;
		}).collect(Collectors.toList());
	}

	/** Adds a form of the user's company at the end, once for each department. */
	public void addFavoriteForm(Long userId, Long deptId, Long formId) {
		// The result is discarded, and the call comes before any write, so if it throws nothing is
		// saved.
		formAdminWebService.form(userId, formId);
		List<FavoriteForm> favorites = favoriteFormRepository.findByOwnerIdOrderBySeqAsc(userId);
		// A null deptId matches only rows whose department is also null.
		if (favorites.stream().noneMatch(f -> f.getFormId().equals(formId) && (deptId == null ? f.getDeptId() == null : deptId.equals(f.getDeptId())))) {
			FavoriteForm favorite = new FavoriteForm();
			favorite.setOwnerId(userId);
			favorite.setFormId(formId);
			favorite.setDeptId(deptId);
			// Appends after the highest seq, not the row count: seqs 0, 2, 5 give 6, and an empty
			// list gives -1 + 1 = 0.
			favorite.setSeq(favorites.stream().mapToInt(FavoriteForm::getSeq).max().orElse(-1) + 1);
			favoriteFormRepository.save(favorite);
		}
	}

	/** Orders the user's favourites as the ids say (those left out go last). */
	public void setFavoriteFormSeq(Long userId, List<Long> ids) {
		for (FavoriteForm favorite : favoriteFormRepository.findByOwnerIdOrderBySeqAsc(userId)) {
			// With ids [7, 3], row 7 gets 0, row 3 gets 1 and every other row gets 2. No save is
			// called, so these values reach storage only through the surrounding transaction.
			favorite.setSeq(ids.contains(favorite.getId()) ? ids.indexOf(favorite.getId()) : ids.size());
		}
	}

	/** Removes favourites of the session user. */
	public void removeFavoriteForm(List<Long> ids) {
		Long userId = sessionContext.getSessionUserId();
		// Only the session user's rows are matched, so ids of other users' favourites are ignored.
		favoriteFormRepository.findByOwnerIdOrderBySeqAsc(userId).stream().filter(f -> ids.contains(f.getId())).forEach(favoriteFormRepository::delete);
	}
}
