/*
 * Works out which kind of client sent the current HTTP request and returns its agent name, storing
 * it on the request so detection runs only once per request. resolve reads the request from
 * Spring's thread-bound context, then tries the GO-Agent header, the Spring Mobile device, and the
 * GO-Agent cookie, in that order, falling back to BROWSER. ClientType maps agent strings to types
 * by case-insensitive prefix, and the static isMobile and isPC helpers classify an already
 * resolved name.
 */
package com.evladex.go.session;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.mobile.device.Device;
import org.springframework.mobile.device.DeviceUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

public class ClientTypeResolver {

  private static final String REQUEST_HEADER_GO_AGENT = "GO-Agent";
  private static final String REQUEST_ATTRIBUTE_GO_AGENT_RECOGNIZED = "GO-Agent-Recognized";
  private static final String REQUEST_COOKIE_GO_AGENT = "GO-Agent";

  /**
   * Returns null when no request is bound to the thread. Example: header "GO-iPhone 2.0" yields
   * IPHONE, so "GO-iPhone" is returned and stored, and a second call in the same request returns
   * it straight from the attribute.
   */
  public static String resolve() {
    RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
    String agentName = null;

    if (requestAttributes != null) {
      HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
      Object value = request.getAttribute(REQUEST_ATTRIBUTE_GO_AGENT_RECOGNIZED);
      if ( value != null && value instanceof String) {
        agentName = (String)value;
      }
      // An empty or missing attribute falls through to full detection.
      if (! StringUtils.isEmpty(agentName)) {
        return agentName;
      }

      ClientType agentType;

      String goAgent = request.getHeader(REQUEST_HEADER_GO_AGENT);
      // Without the header, device detection beats the cookie, so a phone becomes MOBILE_BROWSER
      // even if it carries a GO-Agent cookie.
      if (StringUtils.isEmpty(goAgent)) {
        if (isMobile(request)) {
          agentType = ClientType.MOBILE_BROWSER;
        } else if (isTablet(request)) {
          agentType = ClientType.TABLET;
        } else {
          agentType = Optional.ofNullable(WebUtils.getCookie(request, REQUEST_COOKIE_GO_AGENT))
                    .map(cookie -> ClientType.fromString(cookie.getValue()))
                    .orElse(ClientType.BROWSER);
        }
      }
      else {
        agentType = ClientType.fromString(goAgent);
      }

      agentName = agentType.getAgentName();
      request.setAttribute(REQUEST_ATTRIBUTE_GO_AGENT_RECOGNIZED, agentName);
    }
    return agentName;
  }

  private static boolean isMobile(HttpServletRequest request) {
    // Reads the device Spring Mobile's resolver stored on the request; null when no resolver ran,
    // which counts as not mobile.
    Device device = DeviceUtils.getCurrentDevice(request);
    if (device == null) {
      return false;
    }
    return device.isMobile();
  }

  private static boolean isTablet(HttpServletRequest request) {
    Device device = DeviceUtils.getCurrentDevice(request);
    if (device == null) {
      return false;
    }
    return device.isTablet();
  }

  /**
   * True only for the ANDROID, IPHONE and TABLET names; MOBILE_BROWSER and null give false.
   */
  public static boolean isMobile(String agentName) {
    if (ClientType.ANDROID.getAgentName().equals(agentName)
        || ClientType.IPHONE.getAgentName().equals(agentName)
        || ClientType.TABLET.getAgentName().equals(agentName)) {
      return true;
    }
    return false;
  }

  /**
   * Matches PC and PC_XP only, whereas ClientType.isPc also counts BROWSER.
   */
  public static boolean isPC(String agentName) {
    if (ClientType.PC.getAgentName().equals(agentName)
        || ClientType.PC_XP.getAgentName().equals(agentName)) {
        return true;
    }
    return false;
  }

  public enum ClientType {

    ANDROID("GO-Android"),
    IPHONE("GO-iPhone"),
    BROWSER("BROWSER"),

    PC("GO-PC"),
    MOBILE_BROWSER("MOBILE_BROWSER"),
    PC_XP("pc_xp"), 

    // pad
    TABLET("tablet");

    private String agentName;

    private ClientType(String agentName) {
      this.agentName = agentName;
    }

    /**
     * Input must not be null. Types are tried in declaration order and the first whose lower-cased
     * name prefixes the input wins, so a new name that begins with another type's name must be
     * declared before that type. Unmatched input such as "mozilla/5.0" gives BROWSER.
     */
    public static ClientType fromString(String agentName) {
      agentName = agentName.toLowerCase();
      for (ClientType clientType : ClientType.values()) {
        String ctAgentNameAsLowerCase = clientType.getAgentName().toLowerCase();
        if (agentName.startsWith(ctAgentNameAsLowerCase)) {   // agentName startWith ClientType's AgentName
          return clientType;
        }
      }

      return ClientType.BROWSER;
    }

    /**
     * Yields ANDROID, IPHONE, MOBILE_BROWSER and TABLET, the types that isPc rejects.
     */
    public static List<ClientType> mobileTypes() {
      return Arrays.stream(ClientType.values())
          .filter(ct -> !ct.isPc())
          .collect(Collectors.toList());
    }

    public static List<ClientType> pcTypes() {
      return Arrays.stream(ClientType.values())
          .filter(ClientType::isPc)
          .collect(Collectors.toList());
    }

    public String getAgentName() {
      return agentName;
    }

    public boolean isPc() {
      if (equals(BROWSER)
          || equals(PC)
          || equals(PC_XP)) {
        return true;
      }
      return false;
    }
  }

  public enum SimpleClientType {
    PC("simple.client.type.pc"),
    MOBILE("simple.client.type.mobile");

    private final String messageKey;

    private SimpleClientType(String messageKey) {
      this.messageKey = messageKey;
    }

    /**
     * Returns the message key itself, not resolved text.
     */
    public String getMessage() {
      return messageKey;
    }
  }
}
