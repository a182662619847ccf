package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.bean.db.Area;

import java.io.Serializable;
import java.util.List;

/**
 * 省市区列表
 */
public class Address implements Serializable {

    /**
     * 省份列表, 每个省份的 children 是其下的市, 市的 children 是区县
     */
    private List<Area> area;

    public List<Area> getArea() {
        return area;
    }
}
