/*
 * Checks the API against a local RFC 6238 HMAC-SHA1 TOTP for the current hour-long period. The
 * checks are that generated passwords match it, that matching passwords pass, and that one changed
 * digit fails. A wrong length or either licence call must raise AuthAPIException with an exact
 * code and message.
 */
package cn.com.brivotia.netpassapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import cn.com.brivotia.utils.OTPUtils;

/**
 * 
 * <p>
 * NetPassApiTest:动态密码认证服务接口测试.
 */
public class NetPassApiTest {

    // 一小时的时间间隔, 测试与本地库之间很少跨越周期边界
    private static final int STEP = 3600;

    private static final byte[] SEED = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    private final NetPassApi api = new NetPassApi();

    /** 参考实现: RFC 6238 TOTP (HMAC-SHA1). */
    private static String referenceTotp(byte[] seed, int digits) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(seed, "HmacSHA1"));
        // Counts whole STEP-second periods since the epoch; for example, 7300 seconds with STEP
        // 3600 gives period 2.
        long periods = System.currentTimeMillis() / 1000 / STEP;
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(periods).array());
        // The low 4 bits of the last byte pick where 4 bytes are read, and the mask clears the
        // sign bit so the modulus below is non-negative.
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        // Keeps the low digits and zero-pads them; with 8 digits, 42 becomes "00000042".
        return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
    }

    /** 同样位数但最后一位不同的密码. */
    private static String wrong(String password) {
        // Keeping the length means the check returns false instead of raising the digit-count
        // error.
        return password.substring(0, password.length() - 1) + (password.endsWith("0") ? "1" : "0");
    }

    private static void assertFails(int errCode, String errMsg, ThrowingRunnable call) {
        AuthAPIException e = assertThrows(AuthAPIException.class, call);
        assertEquals(errCode, e.getErrorNum());
        assertEquals(errMsg, e.getErrorMsg());
    }

    @Test
    public void licenceCallsRaiseTheCodeAndItsMessage() {
        assertFails(0x1000003, "Licence不存在", () -> api.getLicenceInfo());
        assertFails(0x1000006, "无效Licence", () -> api.importLicence("licence data"));
    }

    @Test
    public void generateSMTokenIsTheSeedsTotp() throws Exception {
        assertEquals(referenceTotp(SEED, 8), new OTPUtils().generateSMToken(SEED, STEP, 8));
    }

    @Test
    public void verifyTokenComparesWithTheSeedsPassword() throws Exception {
        String password = referenceTotp(SEED, 6);
        assertTrue(api.verifyToken(SEED, STEP, 6, password));
        assertFalse(api.verifyToken(SEED, STEP, 6, wrong(password)));
        // The password has 6 digits while 5 are declared, so the length error comes before any
        // comparison.
        assertFails(0xA000027, "密码位数不正确", () -> api.verifyToken(SEED, STEP, 5, password));
    }

    @Test
    public void verifyMobileChecksThePasswordOfUserSnAndCode() throws Exception {
        // The mobile seed is the user, serial and code joined together and encoded as UTF-8.
        String password = referenceTotp("张三SN0001login".getBytes(StandardCharsets.UTF_8), 6);
        assertTrue(api.verifyMobile("张三", "SN0001", "login", STEP, password));
        assertFalse(api.verifyMobile("张三", "SN0001", "login", STEP, wrong(password)));
        assertFails(0xA000027, "密码位数不正确", () -> api.verifyMobile("张三", "SN0001", "login", STEP, "12345"));
    }
}
