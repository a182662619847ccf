/*
 * Wraps a server response: a result code plus a list of companies. The list elements are the
 * com.yc.qiyeneiwai.bean.db.Company class, not this class of the same simple name, which is why
 * the list type is written with its full package.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 企业信息
 */
public class Company implements Serializable {

    private int res_code;

    /**
     * The elements are the bean.db Company type; writing the short name Company here would mean
     * this wrapper class instead.
     */
    private List<com.yc.qiyeneiwai.bean.db.Company> res_list;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<com.yc.qiyeneiwai.bean.db.Company> getRes_list() {
        return res_list;
    }

    public void setRes_list(List<com.yc.qiyeneiwai.bean.db.Company> res_list) {
        this.res_list = res_list;
    }
}
