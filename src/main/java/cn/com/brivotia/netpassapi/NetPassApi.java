/*
 * Wraps the native OTP utility in licence, mobile-token and token-check operations that report
 * failure as AuthAPIException. Each method creates its own OTPUtils, makes one call on it, and on
 * failure reads the error code from that same instance. getErrmsg then turns the code into the
 * exception's text. The class keeps no fields of its own.
 */
package cn.com.brivotia.netpassapi;

import cn.com.brivotia.utils.LicenceInfo;
import cn.com.brivotia.utils.OTPUtils;

/**
 * 
 * <p>
 * NetPassApi:动态密码认证服务接口.
 */
public class NetPassApi {

    public LicenceInfo getLicenceInfo() throws AuthAPIException {
        // A fresh instance per call means the error code read below belongs to this call alone.
        OTPUtils otputil = new OTPUtils();
        LicenceInfo lic = otputil.getLicenceInfo();
        // A null licence means failure, and the reason is available only through getErrCode on
        // this instance.
        if (lic == null) {
            int errCode = otputil.getErrCode();
            throw new AuthAPIException(errCode, getErrmsg(errCode));
        } else {
            return lic;
        }
    }

    /**
     * Returns true or throws; false is never returned.
     */
    public boolean importLicence(String licenceData) throws AuthAPIException {
        OTPUtils otputil = new OTPUtils();
        boolean result = otputil.importLicence(licenceData);
        if (result) {
            return true;
        } else {
            int errCode = otputil.getErrCode();
            throw new AuthAPIException(errCode, getErrmsg(errCode));
        }
    }

    /**
     * Returns false only for error code 0xA000024, and any other failure code throws.
     */
    public boolean verifyMobile(String userId, String sn, String code, int timeStep, String password)
            throws AuthAPIException {
        OTPUtils otputil = new OTPUtils();
        boolean result = otputil.verifySMToken(userId, sn, code, timeStep, password);
        if (result) {
            return true;
        } else {
            int errCode = otputil.getErrCode();
            // This error code is reported as a plain failed verification.
            if (errCode == 0xA000024) {
                return false;
            }
            throw new AuthAPIException(errCode, getErrmsg(errCode));
        }
    }

    /**
     * The expected password is generated locally from the seed and compared, not verified
     * natively.
     */
    public boolean verifyToken(byte[] seed, int timeStep, int otpBit, String password) throws AuthAPIException {
        OTPUtils otputil = new OTPUtils();
        String result = otputil.generateSMToken(seed, timeStep, otpBit);
        if (result == null) {
            int errCode = otputil.getErrCode();
            throw new AuthAPIException(errCode, getErrmsg(errCode));
        }

        // Exact, case-sensitive match; a null password gives false, not an exception.
        if (result.equals(password)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes without a case, such as 0xA000024 or 0, fall to the default text, so every exception
     * built here carries a non-empty message.
     */
    private static String getErrmsg(int errCode) {
        String msg = "";

        switch (errCode) {
        case 0x1000001:
            msg = "LicenceAPP无效";
            break;
        case 0x1000002:
            msg = "生成 licenceApp 文件";
            break;
        case 0x1000003:
            msg = "Licence不存在";
            break;
        case 0x1000004:
            msg = "Licence不在有效期内";
            break;
        case 0x1000005:
            msg = "此Licence为测试Licence";
            break;
        case 0x1000006:
            msg = "无效Licence";
            break;
        case 0x1000007:
            msg = "cpuid或MAC校验失败";
            break;
        case 0x1000008:
            msg = "无法解析Licence信息";
            break;
        case 0x1000009:
            msg = "Licence文件签名值错误";
            break;
        case 0x100000A:
            msg = "产品名称校验失败";
            break;
        case 0xA000027:
            msg = "密码位数不正确";
            break;
        default:
            msg = "没有找到对应的错误信息";
            break;

        }
        return msg;
    }

}
