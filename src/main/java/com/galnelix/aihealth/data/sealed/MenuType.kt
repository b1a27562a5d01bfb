/*
 * Five singleton menu cases, so a when over them needs no else branch.
 */
package com.galnelix.aihealth.data.sealed

/**
 * 主页导航页具体菜单页面
 */
sealed class MenuType {
    object Report: MenuType()
    object Analyse: MenuType()
    object Solution: MenuType()
    object Device: MenuType()
    object Mine: MenuType()
}
