// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// the options given to EMClient.init. Read acks, delivery acks and "delete the chat when the group
// is left" change what the client does; the invitation options have no invitation flow here.
package com.hyphenate.chat;

public class EMOptions {
    boolean requireAck = true;
    boolean requireDeliveryAck = false;
    boolean deleteMessagesAsExitGroup = true;
    boolean autoAcceptGroupInvitation = true;
    boolean acceptInvitationAlways = true;
    boolean autoLogin = true;

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setDeleteMessagesAsExitGroup(boolean delete) {
        this.deleteMessagesAsExitGroup = delete;
    }

    public void setAutoAcceptGroupInvitation(boolean autoAccept) {
        this.autoAcceptGroupInvitation = autoAccept;
    }

    public void setAcceptInvitationAlways(boolean accept) {
        this.acceptInvitationAlways = accept;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
