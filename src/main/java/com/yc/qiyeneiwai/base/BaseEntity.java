/*
 * Generic server response: error code, message and typed payload.
 */
package com.yc.qiyeneiwai.base;

import java.io.Serializable;

/**
 * 基本返回数据类型
 */
public class BaseEntity<T> implements Serializable {
	public int errcode;
	public String msg;
	public T data;
}
