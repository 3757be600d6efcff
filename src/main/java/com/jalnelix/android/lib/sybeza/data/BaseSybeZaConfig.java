/*
 * Holds the display type shared by page configs. type starts as CONFIG_TYPE (0), and setType
 * stores any int without checking it against the three constants.
 */
package com.jalnelix.android.lib.sybeza.data;

import java.io.Serializable;

/**
 * 所有页面浮层通用配置信息
 * <p>
 * 静态页面url以http开头
 * 动态页面以dynamic:// 开头
 */
public class BaseSybeZaConfig implements Serializable {

    public static int CONFIG_TYPE = 0;//同时支持vap和js

    public static int VAP_TYPE = 1;//vap

    public static int DYNAMIC_TYPE = 2;//dynamic


    private int type = CONFIG_TYPE;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
