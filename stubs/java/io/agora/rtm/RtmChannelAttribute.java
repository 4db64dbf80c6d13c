// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk): RtmChannelAttribute.
package io.agora.rtm;

public class RtmChannelAttribute {
}
