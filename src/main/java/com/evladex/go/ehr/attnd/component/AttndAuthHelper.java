package com.evladex.go.ehr.attnd.component;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.attnd.domain.model.AttndIpConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndManageModel;
import com.evladex.go.ehr.common.domain.EhrAccessAllowIp;
import com.evladex.go.ehr.common.domain.model.EhrBasicConfigModel;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;
import com.evladex.go.ehr.common.service.EhrCommonService;

/**
 * Who may keep, read and change attendance: the company's address check, its attendance managers
 * (and the site admins), and the heads of the users' departments.
 */
@Component
@Transactional(readOnly = true)
public class AttndAuthHelper {

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	/** Refuses an address the company does not allow while its attendance address check is on. */
	public void validateIp(Long companyId, String clientIp) {
		AttndIpConfigModel config = configWebService.getAccessAllowIpConfig(companyId);
		checkIp(config.isUse(), config.getIps(), accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNull(companyId), clientIp);
	}

	/** When the check is on, the address must match one of the addresses (or prefixes ending with '*') or rows. */
	public static void checkIp(boolean use, List<String> ips, List<EhrAccessAllowIp> rows, String clientIp) {
		if (use && (clientIp == null || Stream.concat(ips.stream(), rows.stream().map(EhrAccessAllowIp::getIp))
				.noneMatch(ip -> ip.endsWith("*") ? clientIp.startsWith(ip.substring(0, ip.length() - 1)) : ip.equals(clientIp)))) {
			throw new UnauthorizedException(ExceptionMessageKey.NOT_ALLOWED_IP);
		}
	}

	/** Whether the user's company records positions with attendance. */
	public boolean validRecordGps(User user) {
		return getEhrConfig(user.getCompanyId()).isRecordGps();
	}

	public boolean validRecordGps(Company company) {
		return getEhrConfig(company.getId()).isRecordGps();
	}

	public EhrBasicConfigModel getEhrConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.EHR_BASIC, EhrBasicConfigModel.class);
	}

	/** A site admin or one of the company's attendance managers. */
	public boolean isManager(User user) {
		return userService.isAdmin(user)
				|| commonService.getConfig(user.getCompanyId(), DefinedCompanyConfig.ATTND_MANAGE, AttndManageModel.class).getManagerIds().contains(user.getId());
	}

	/** The user himself, a manager of his company, or a head of one of his departments. */
	public boolean canRead(User actor, User user) {
		if (!actor.getCompanyId().equals(user.getCompanyId())) {
			return false;
		}
		if (actor.getId().equals(user.getId()) || isManager(actor)) {
			return true;
		}
		Set<Long> headed = headedDepts(actor.getId());
		return deptMemberRepository.findByUserId(user.getId()).stream().anyMatch(member -> headed.contains(member.getDeptId()));
	}

	/** The user himself or a manager of his company. */
	public boolean canWrite(User actor, User user) {
		return actor.getCompanyId().equals(user.getCompanyId()) && (actor.getId().equals(user.getId()) || isManager(actor));
	}

	/** A company list is a manager's; a department's also its heads'. */
	public void checkViewer(Long actorId, Long companyId, Long deptId) {
		User actor = commonService.getUser(actorId);
		if (!actor.getCompanyId().equals(companyId) || !(isManager(actor) || deptId != null && headedDepts(actorId).contains(deptId))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}

	private Set<Long> headedDepts(Long userId) {
		return deptMemberRepository.findByUserId(userId).stream().filter(DeptMember::isMaster).map(DeptMember::getDeptId).collect(Collectors.toSet());
	}
}
