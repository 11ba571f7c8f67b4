/*
 * Demonstrates the dynamic password API: it makes a 6-digit, 60-second token from an ASCII seed
 * and checks it back with verifyToken, then tries the mobile check and the licence query. Any
 * AuthAPIException is printed as a code and a message.
 */
import java.nio.charset.StandardCharsets;

import cn.com.brivotia.netpassapi.AuthAPIException;
import cn.com.brivotia.netpassapi.NetPassApi;
import cn.com.brivotia.utils.OTPUtils;

/**
 * 
 * <p>
 * Example:动态密码认证服务接口示例.
 */
public class Example {

    public static void main(String[] args) {
        NetPassApi api = new NetPassApi();
        byte[] seed = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        String password = new OTPUtils().generateSMToken(seed, 60, 6);
        System.out.println("generateSMToken: " + password);
        try {
            System.out.println("verifyToken(" + password + "): " + api.verifyToken(seed, 60, 6, password));
            System.out.println("verifyMobile(123456): " + api.verifyMobile("alice", "SN0001", "login", 60, "123456"));
            System.out.println("getLicenceInfo: " + api.getLicenceInfo());
        } catch (AuthAPIException e) {
            // The error code prints in lowercase hex without padding, so 0xA000027 shows as
            // "0xa000027".
            System.out.println("AuthAPIException 0x" + Integer.toHexString(e.getErrorNum()) + ": " + e.getErrorMsg());
        }
    }
}
