// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk): SendMessageOptions.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}
