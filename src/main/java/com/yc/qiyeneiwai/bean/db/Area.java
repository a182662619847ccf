/*
 * A node of the province, city and district tree: text is the name and children the next level,
 * nested through the same type.
 */
package com.yc.qiyeneiwai.bean.db;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 省、市或区县: 名称和下一级列表(区县的下一级为空列表)
 */
public class Area extends DataSupport implements Serializable {
    /**
     * 名称
     */
    private String text;
    /**
     * 下一级
     */
    private List<Area> children;

    public String getText() {
        return text;
    }

    public List<Area> getChildren() {
        return children;
    }
}
