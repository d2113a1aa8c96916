<%@ page contentType="application/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
<plist version="1.0">
<dict>
	<key>items</key>
	<array>
		<dict>
			<key>assets</key>
			<array>
				<dict>
					<key>kind</key>
					<string>software-package</string>
					<key>url</key>
					<string><c:out value="${scheme}${domainName}${downloadPrefix}"/></string>
				</dict>
				<dict>
					<key>kind</key>
					<string>display-image</string>
					<key>url</key>
					<string><c:out value="${scheme}${domainName}${contextPath}/resources/images/app/${icon}"/></string>
				</dict>
				<dict>
					<key>kind</key>
					<string>full-size-image</string>
					<key>url</key>
					<string><c:out value="${scheme}${domainName}${contextPath}/resources/images/app/${icon2x}"/></string>
				</dict>
			</array>
			<key>metadata</key>
			<dict>
				<key>bundle-identifier</key>
				<string><c:out value="${buildId}"/></string>
				<key>kind</key>
				<string>software</string>
				<key>title</key>
				<string><c:out value="${brandName}"/></string>
			</dict>
		</dict>
	</array>
</dict>
</plist>
