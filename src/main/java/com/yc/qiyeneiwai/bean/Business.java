/*
 * A two-level industry tree: res_list holds the top-level entries, each with its own list of
 * second-level ListBean entries. Both levels carry a father_name alongside their name.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 企业所属行业: 一级行业列表, 每个一级行业下有二级行业
 */
public class Business implements Serializable {

    private List<ResListBean> res_list;

    /**
     * Returns the stored list itself, so a falg change made through it is seen by every holder of
     * this Business.
     */
    public List<ResListBean> getRes_list() {
        return res_list;
    }

    /**
     * 一级行业
     */
    public static class ResListBean implements Serializable {
        /**
         * 界面上的选中标记: 1 选中, 0 未选中(不是服务器字段)
         */
        public int falg;
        private String name;
        /**
         * 上级行业名称
         */
        private String father_name;
        /**
         * 二级行业
         */
        private List<ListBean> list;

        public String getName() {
            return name;
        }

        public String getFather_name() {
            return father_name;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 二级行业
         */
        public static class ListBean implements Serializable {
            private String name;
            /**
             * 所属一级行业名称
             */
            private String father_name;

            public String getName() {
                return name;
            }

            public String getFather_name() {
                return father_name;
            }
        }
    }
}
