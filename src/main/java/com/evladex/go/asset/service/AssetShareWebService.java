/*
 * Lists, adds and removes a company group's asset shares. Adding and removing need the system
 * admin role, and both end by rereading the group's whole share list, so the caller gets the state
 * after the change. Every call resolves the group or fails with NotFoundException. Adding looks
 * for an existing share first, so repeating a request leaves one share per group and asset.
 */
package com.evladex.go.asset.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.asset.domain.Asset;
import com.evladex.go.asset.domain.AssetShare;
import com.evladex.go.asset.domain.model.AssetShareModel;
import com.evladex.go.asset.repository.AssetRepository;
import com.evladex.go.asset.repository.AssetShareRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.evladex.go.core.service.UserService;

/**
 * The assets a company shares with the other companies of its group, which a system admin keeps.
 */
@Service
@Transactional
public class AssetShareWebService {

	@Autowired private AssetShareRepository assetShareRepository;
	@Autowired private AssetRepository assetRepository;
	@Autowired private CompanyGroupRepository companyGroupRepository;
	@Autowired private UserService userService;

	/**
	 * The group lookup runs only to reject a null or unknown group id; shares come back in id
	 * order.
	 */
	@Transactional(readOnly = true)
	public List<AssetShareModel> getCompanyShareAssets(Long companyGroupId) {
		getGroup(companyGroupId);
		return assetShareRepository.findByCompanyGroupIdOrderByIdAsc(companyGroupId).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** Shares the asset (of a company of the group) in the group; the group's shares. */
	public List<AssetShareModel> addAndUpdateCompanyShares(Long actorId, Long companyGroupId, AssetShareModel model) {
		// The role is checked before anything is looked up, so a non-admin gets
		// UnauthorizedException even for an unknown group.
		checkSystemAdmin(actorId);
		CompanyGroup group = getGroup(companyGroupId);
		// A null asset id becomes null here and fails the same check as an unknown id. The asset
		// must belong to one of the group's member companies.
		Asset asset = model.getAssetId() == null ? null : assetRepository.findOne(model.getAssetId());
		if (asset == null || !group.getCompanyIds().contains(asset.getCompanyId())) {
			throw new BadRequestException("not an asset of the group's companies: " + model.getAssetId());
		}
		// Adding an existing share changes nothing, and the first creator is kept.
		if (assetShareRepository.findByCompanyGroupIdAndAssetId(companyGroupId, asset.getId()) == null) {
			AssetShare share = new AssetShare();
			share.setCompanyGroupId(companyGroupId);
			share.setAssetId(asset.getId());
			share.setCreatorId(actorId);
			assetShareRepository.save(share);
		}
		return getCompanyShareAssets(companyGroupId);
	}

	/** Ends the shares of the assets in the group; the group's shares left. */
	public List<AssetShareModel> removeCompanyShares(Long actorId, Long companyGroupId, List<AssetShareModel> models) {
		checkSystemAdmin(actorId);
		// Only each model's asset id is read. Assets not shared in the group are skipped without
		// error. With an unknown group nothing matches, and the closing reread throws
		// NotFoundException.
		for (AssetShareModel model : models) {
			AssetShare share = assetShareRepository.findByCompanyGroupIdAndAssetId(companyGroupId, model.getAssetId());
			if (share != null) {
				assetShareRepository.delete(share);
			}
		}
		return getCompanyShareAssets(companyGroupId);
	}

	private void checkSystemAdmin(Long userId) {
		// The role is checked through UserService by user id, not through a session.
		if (!userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException("only a system admin shares assets in company groups");
		}
	}

	private CompanyGroup getGroup(Long companyGroupId) {
		CompanyGroup group = companyGroupId == null ? null : companyGroupRepository.findOne(companyGroupId);
		if (group == null) {
			throw new NotFoundException("no company group " + companyGroupId);
		}
		return group;
	}

	private AssetShareModel toModel(AssetShare share) {
		AssetShareModel model = new AssetShareModel();
		model.setId(share.getId());
		model.setCompanyGroupId(share.getCompanyGroupId());
		model.setAssetId(share.getAssetId());
		// One asset query per share. A share whose asset is gone still appears, with a null name
		// and company id, instead of failing.
		Asset asset = assetRepository.findOne(share.getAssetId());
		model.setAssetName(asset == null ? null : asset.getName());
		model.setCompanyId(asset == null ? null : asset.getCompanyId());
		return model;
	}
}
