// Stand-in for MobTech ShareSDK: the Email platform's name.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}
