// Stand-in for vivo Push: UPSNotificationMessage.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
