/*
 * Picture keys for security devices, including each AF_YK variant. getDevicePicEnum returns the
 * matching constant, or UNKONW when the name is null or not an exact constant name.
 */
package com.example.smarthome.device.utils;

public enum SecurityPicEnum {
    AF_MC, AQ_FJ, AF_HWML, AF_WDCGQ, AQ_MQXL, AQ_YWGY, AQ_JJQJ, AF_RTGY,
    AF_HWDG, AF_HWGJ, AF_HWLB, AF_JSGYQ, AF_ZDGYQ,
    AF_YK, AF_YK_BF, AF_YK_CF, AF_YK_JJ, AF_YK_ZX,
    AF_SJ, AQ_YYHT,
    UNKONW;

    public static SecurityPicEnum getDevicePicEnum(String name) {
        try {
            SecurityPicEnum pic = SecurityPicEnum.valueOf(name);
            return pic;
        } catch (Exception e) {
            return SecurityPicEnum.UNKONW;
        }
    }
}
