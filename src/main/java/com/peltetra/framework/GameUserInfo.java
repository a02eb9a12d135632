package com.peltetra.framework;

/**
 * 游戏角色信息，由游戏交给用户插件（UserRgoogle.setGameUserInfo 不使用其中内容）
 */
public class GameUserInfo {
}
