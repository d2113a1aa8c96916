/*
 * Lists, creates, updates and deletes a company's allowed addresses, the rows with no workplace
 * id. Every write goes through save, which trims and checks the address and refuses one another
 * row of the same list holds; lookups go through get, which refuses a row of the other kind. Rows
 * become models by copying properties of the same name.
 */
package com.evladex.go.ehr.attnd.service;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.domain.model.AttndAccessAllowIpModel;
import com.evladex.go.ehr.common.domain.EhrAccessAllowIp;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;

/**
 * The addresses a company's attendance may be kept from (beside those of its address setting).
 */
@Service
@Transactional
public class AttndAccessAllowIpWebService {

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	public PageModel<AttndAccessAllowIpModel> getAttndAccessAllowIps(Long companyId, int page, int offset, String keyword, String direction, String property) {
		// A null keyword becomes empty, so the containing match lists all of the company's
		// addresses.
		return OrgReader.toPageModel(accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNullAndIpContaining(companyId, keyword == null ? "" : keyword,
				PageUtil.createPage(page, offset, direction, property)), rows -> toModels(rows, AttndAccessAllowIpModel::new));
	}

	public AttndAccessAllowIpModel createAttndAccessAllowIp(Long companyId, AttndAccessAllowIpModel model) {
		EhrAccessAllowIp row = new EhrAccessAllowIp();
		row.setCompanyId(companyId);
		return save(row, model);
	}

	public AttndAccessAllowIpModel updateAttndAccessAllowIp(AttndAccessAllowIpModel model) {
		// The model's id picks the row, and get refuses a workplace's row, so only company
		// addresses are edited here.
		return save(get(model.getId(), false), model);
	}

	public AttndAccessAllowIpModel getAttndAccessAllowIp(long id) {
		return toModels(Collections.singletonList(get(id, false)), AttndAccessAllowIpModel::new).get(0);
	}

	public void deleteAttndAccessAllowIps(IdsModel idsModel) {
		// Each id is fetched before its delete, so an unknown or workplace id throws
		// NotFoundException and stops the loop at that id.
		idsModel.getIds().forEach(id -> accessAllowIpRepository.delete(get(id, false)));
	}

	/** Whether another address of the company than excludeIp is the address. */
	public boolean isDuplicatedIp(Long companyId, String excludeIp, String ip) {
		return isDuplicated(accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNull(companyId), excludeIp, ip);
	}

	public static boolean isDuplicated(List<EhrAccessAllowIp> rows, String excludeIp, String ip) {
		return rows.stream().map(EhrAccessAllowIp::getIp).anyMatch(each -> each.equals(ip) && !each.equals(excludeIp));
	}

	/** Saves the model's address (an address or a prefix ending with '*', not already one of the row's list) on the row. */
	public <T extends AttndAccessAllowIpModel> T save(EhrAccessAllowIp row, T model) {
		String ip = model.getIp() == null ? null : model.getIp().trim();
		// Duplicates are looked for in the row's own list: the company's for a row without
		// workplace, else that workplace's.
		List<EhrAccessAllowIp> list = row.getWorkPlaceId() == null ? accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNull(row.getCompanyId())
				: accessAllowIpRepository.findByWorkPlaceId(row.getWorkPlaceId());
		// Refuses a missing address, any character beyond hex digits, dots and colons with one
		// optional trailing '*', or an address another row holds; a new row's id is null, so any
		// equal address refuses it.
		if (ip == null || !ip.matches("[0-9A-Fa-f.:]+\\*?") || list.stream().anyMatch(other -> other.getIp().equals(ip) && !other.getId().equals(row.getId()))) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		row.setIp(ip);
		row.setDescription(model.getDescription());
		// Copies the saved row back so the model returns with its id and stored values.
		BeanUtils.copyProperties(accessAllowIpRepository.save(row), model);
		return model;
	}

	/** An attendance address, or a workplace's. */
	public EhrAccessAllowIp get(Long id, boolean ofWorkPlace) {
		EhrAccessAllowIp row = id == null ? null : accessAllowIpRepository.findOne(id);
		// Not found when the id is null, no row has it, or the kind differs: ofWorkPlace true
		// needs a workplace id, false needs none.
		if (row == null || ofWorkPlace == (row.getWorkPlaceId() == null)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return row;
	}

	public static <T extends AttndAccessAllowIpModel> List<T> toModels(List<EhrAccessAllowIp> rows, Supplier<T> maker) {
		return rows.stream().map(row -> {
			T model = maker.get();
			BeanUtils.copyProperties(row, model);
			return model;
		}).collect(Collectors.toList());
	}
}
