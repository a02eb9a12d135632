package com.peltetra.framework.cmd;

/**
 * 平台交给游戏层的结果：cmd 命令，code 结果码，info 内容
 */
public interface PlatformListener {

    void callback(String cmd, String code, String info);
}
