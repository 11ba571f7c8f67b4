package cn.com.brivotia.utils;

/**
 * 
 * <p>
 * OTPUtils:访问动态密码JNI本地方法类.
 */
public class OTPUtils {

    static {
        System.loadLibrary("otputils");
    }

    // 错误码
    private int errCode;

    /**
     * NetPassApi reads this right after a native call reports failure with false or null.
     */
    public int getErrCode() {
        return errCode;
    }

    // ------------------------------------------------------------
    // LICENCE相关
    public LicenceInfo getLicenceInfo() {
        // NetPassApi treats a null result as failure.
        return getLicenceInfoNative();
    }

    public boolean importLicence(String licenceData) {
        return importLicenceNative(licenceData);
    }

    /**
     * 验证短信动态密码
     * @param user 用户信息
     * @param sn 序列号
     * @param code 验证参数
     * @param timeStep 时间间隔
     * @param otp 动态密码
     * @return true 验证通过 false 验证失败
     */
    public boolean verifySMToken(String user, String sn, String code,
            int timeStep, String otp) {
        return verifySMTokenNative(user, sn, code, timeStep, otp);
    }

    /**
     * 生成动态密码
     * @param seed 种子密钥
     * @param timeStep 时间间隔
     * @param otpBit 动态密码位数
     * @return 动态密码
     */
    public String generateSMToken(byte[] seed, int timeStep, int otpBit) {
        // useNetPass is always true here, timeStep is passed as step, and otpBit is passed as the
        // password length.
        return generateTokenNative(seed, true, timeStep, otpBit);
    }

    // native方法中使用的数据类型请仔细核对对应关系
    private native LicenceInfo getLicenceInfoNative();

    private native boolean importLicenceNative(String licenceData);

    private native boolean verifySMTokenNative(String user, String sn,
            String code, int timeStep, String otp);

    private native String generateTokenNative(byte[] seed, boolean useNetPass,
            int step, int length);
}
