/*
 * Packet carrying a credential and the realm id it should be checked against. Both fields are
 * plain properties filled through setters.
 */
package welvevio.notifier.protocol.packet;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "authentication", value = 110)
public class Authentication extends PacketBase {

    private String credential;
    private String realmId;

    public String getCredential() {
        return credential;
    }

    public String getRealmId() {
        return realmId;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }

}
