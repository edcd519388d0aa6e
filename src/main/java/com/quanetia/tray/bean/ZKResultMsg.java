/*
 * Response envelope made of a result code, a message and an optional payload. A new instance
 * starts with ret "ok", msg "" and data null. The setters return this, so calls can be chained, as
 * in failMsg("x").setData(list).
 */
package com.quanetia.tray.bean;

import java.io.Serializable;

public class ZKResultMsg implements Serializable
{
    public static String RET_OK = "ok";

    public static String RET_ERROR = "error";

    /**
     * The literal "ok" equals RET_OK, so a default instance reads as success.
     */
    private String ret = "ok";

    private String msg = "";

    private Object data;

    public ZKResultMsg(){}

    public ZKResultMsg(String ret, String msg){
        this.ret = ret;
        this.msg = msg;
    }

    public ZKResultMsg(String ret, String msg, Object data){
        this.ret = ret;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Only data is set here, so ret stays "ok" and msg stays empty.
     */
    public ZKResultMsg(Object data){
        this.data = data;
    }

    /**
     * Returns the default instance: ret "ok", msg empty, data null.
     */
    public static ZKResultMsg succseeMsg(){
        return new ZKResultMsg();
    }

    /**
     * The ret value "fail" differs from RET_ERROR ("error"), so a check against RET_ERROR does not
     * match these results.
     */
    public static ZKResultMsg failMsg(){
        return new ZKResultMsg("fail", "");
    }

    public static ZKResultMsg failMsg(String msg){
        return new ZKResultMsg("fail", msg);
    }

    public ZKResultMsg setRet(final String ret) {
        this.ret = ret;
        return this;
    }

    public ZKResultMsg setMsg(final String msg) {
        this.msg = msg;
        return this;
    }

    public ZKResultMsg setData(final Object data) {
        this.data = data;
        return this;
    }

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
