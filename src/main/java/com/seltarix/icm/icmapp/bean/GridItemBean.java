/*
 * Immutable once built: the label, the drawable resource id and the target class are set only in
 * the constructor and read through getters, with no setters.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * 首页菜单项：名称、图标、点击打开的页面
 */
public class GridItemBean {
    private String itemName;
    private int itemIcon;
    /**
     * Any Class is accepted; nothing here checks what kind of type it is.
     */
    private Class<?> itemClass;

    public GridItemBean(String itemName, int itemIcon, Class<?> itemClass) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
        this.itemClass = itemClass;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public Class<?> getItemClass() {
        return itemClass;
    }
}
