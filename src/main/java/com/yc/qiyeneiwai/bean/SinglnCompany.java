/*
 * A serializable response holding a result code and a single company as the bean.db Company type.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;

/*
 * 单个企业信息
 */
public class SinglnCompany  implements Serializable {

    public int res_code ;
    public com.yc.qiyeneiwai.bean.db.Company result ;
}
