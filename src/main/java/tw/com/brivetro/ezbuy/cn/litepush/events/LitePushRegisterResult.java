/*
 * Carries a push registration outcome: a success flag and the token.
 */
package tw.com.brivetro.ezbuy.cn.litepush.events;

public class LitePushRegisterResult {
    public boolean succeed;
    public String token;
}
