package cn.com.brivotia.utils;

/**
 * 
 * <p>
 * LicenceInfo:Licence信息.
 */
public class LicenceInfo {
}
