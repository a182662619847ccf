package com.yc.qiyeneiwai.base;

/**
 * 服务器返回的错误: BaseFunc 在 errcode 不为 0 时抛出, 携带错误码和服务器给出的提示(msg)。
 * RxSubscriber 把它的 message 原样交给 _onError 显示。
 */
public class ServerException extends RuntimeException {

    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
