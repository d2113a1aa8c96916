/*
 * Authenticates company-scoped login tokens, then gives Shiro roles and permissions from the
 * stored user and the board ACL service. Sign-in looks up the user by login id within the token's
 * company and rejects unknown or inactive accounts. It then compares the password, unless the
 * token is marked trusted. With caching off, authorization reloads the user by the id principal on
 * each call and answers board and community permission checks through permits.
 */
package com.evladex.go.core.shiro;

import java.util.Arrays;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.UserService;

/**
 * Signs users in by login id and company against the stored password hash; the principal is the
 * user id, the roles are the user's, with the permissions on boards and communities.
 */
public class GoRealm extends AuthorizingRealm {

	private final UserService userService;

	private final ACLBoardService aclBoardService;

	public GoRealm(UserService userService, ACLBoardService aclBoardService) {
		this.userService = userService;
		this.aclBoardService = aclBoardService;
		// Stored passwords are hashes, which Shiro's password service compares against the
		// submitted password.
		setCredentialsMatcher(new PasswordMatcher());
		// Only this token type reaches the realm, which the casts below rely on.
		setAuthenticationTokenClass(CompanyUsernamePasswordToken.class);
		setCachingEnabled(false);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		CompanyUsernamePasswordToken companyToken = (CompanyUsernamePasswordToken) token;
		User user = userService.getByLoginId(companyToken.getUsername(), companyToken.getCompanyId());
		// A user without a stored password cannot sign in, even with a trusted token.
		if (user == null || user.getPassword() == null) {
			throw new UnknownAccountException("unknown account");
		}
		if (user.isNotActiveUser()) {
			throw new DisabledAccountException("account not active");
		}
		return new SimpleAuthenticationInfo(user.getId(), user.getPassword(), getName());
	}

	@Override
	protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) throws AuthenticationException {
		// A trusted token skips only the password comparison; the account lookup and active-state
		// check have already run.
		if (!((CompanyUsernamePasswordToken) token).isTrusted()) {
			super.assertCredentialsMatch(token, info);
		}
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		User user = userService.get((Long) principals.getPrimaryPrincipal());
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		if (user != null && user.getRoles() != null) {
			// For example, "ADMIN, USER" yields the roles ADMIN and USER.
			Arrays.stream(user.getRoles().split(",")).map(String::trim).forEach(info::addRole);
		}
		if (user != null) {
			// The lambda serves as the permission's implies method, so every requested permission
			// reaches permits in its string form, split on ':'.
			info.addObjectPermission(permission -> permits(user.getId(), permission.toString().split(":")));
		}
		return info;
	}

	/**
	 * The permissions on boards and communities ("board:{id}:read" or "write", "community:{id}:..."
	 * as RequestRole names them), as ACLBoardService gives them.
	 */
	private boolean permits(Long userId, String[] parts) {
		if (parts.length != 3 || !parts[1].matches("\\d+")) {
			return false;
		}
		// Any last part other than "write" is checked as read access.
		boolean write = "write".equals(parts[2]);
		// For example, "board:12:write" calls isPermitted(user, 12, true); any other type, such as
		// calendar, is refused.
		return "board".equals(parts[0]) ? aclBoardService.isPermitted(userId, Long.valueOf(parts[1]), write)
				: "community".equals(parts[0]) && aclBoardService.isPermittedCommunity(userId, Long.valueOf(parts[1]), write);
	}
}
