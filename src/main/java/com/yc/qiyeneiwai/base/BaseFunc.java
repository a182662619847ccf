/*
 * Unwraps a BaseEntity in an Rx map step, throwing ServerException whenever errcode is non-zero.
 */
package com.yc.qiyeneiwai.base;

import rx.functions.Func1;

/**
 * 基本返回数据过滤
 */
public class BaseFunc<T> implements Func1<BaseEntity<T>, T> {
	@Override
	public T call(BaseEntity<T> tBaseEntity) {
		if (tBaseEntity.errcode != 0) {
			throw new ServerException(tBaseEntity.errcode, tBaseEntity.msg);
        }
		return tBaseEntity.data;
	}
}
