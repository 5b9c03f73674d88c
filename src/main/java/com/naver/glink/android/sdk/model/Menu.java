/*
 * Menu entry model with an id and a name, read-only through its getters.
 */
package com.naver.glink.android.sdk.model;

public class Menu extends BaseModel {
    private int menuId;
    private String menuName;

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }
}
