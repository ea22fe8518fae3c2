package cn.wo.account;

import java.util.Map;

/**
 * Hook the host app registers (UnicomAccount.registerEventListener) to hear what the user does on
 * the SDK's login pages. The event is an EventListenerConfig constant; params is null or carries
 * "code" and "msg" of a failed login.
 */
public interface EventListener {
    void onEvent(String event, Map params);
}
