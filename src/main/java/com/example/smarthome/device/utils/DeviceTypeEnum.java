/*
 * Device type keys. getDeviceTypeEnum maps an exact, case-sensitive name to its constant; a null
 * name or one such as AF_MC that is not listed here makes valueOf throw, and UNKONW is returned.
 */
package com.example.smarthome.device.utils;

public enum DeviceTypeEnum {
    KG, CZ, WKQ, HW_KT, HW_ZYKT, HW_DSJ, HW_JDH, HW_JHQ, HW_BJYY, HW_GH, HW_DVD, HW_TYY, HW_ZDY, CL, BYCL, KTCL, KTG, RGB,
    LOCK, ZT_MC, MUSIC, ROBOT, CGW , CJQ_WD, CJQ_SD, CJQ_NH, CJQ_GL, ZT_RTGY, USER_FAU1,FAU,RFH,
    UNKONW;

    /**
     * 获取设备属性枚举
     *
     * @param name the name
     * @return the device type enum
     */
    public static DeviceTypeEnum getDeviceTypeEnum(String name) {
        try {
            DeviceTypeEnum pic = DeviceTypeEnum.valueOf(name);
            return pic;
        } catch (Exception e) {
            return DeviceTypeEnum.UNKONW;
        }

    }
}
