package com.quanetia.tray.bean;

import java.io.Serializable;

/**
 * 业务异常
 */
public class ZKBusinessException extends RuntimeException implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 5297298516365351834L;

	/**
	 * 参数
	 */
	public Object[] objects;

	/**
	 * 异常级别，默认为500
	 */
	public String level = EXCEPTIONLEVEL_WARN;
	
	/**
	 * 获取objects
	 *
	 * @return 参数
	 */
	public Object[] getObjects(){
		return objects;
	}

	/**
	 * 获取级别
	 *
	 * @return 异常级别
	 */
	public String getLevel(){
		return level;
	}

    /**
     * Instantiates a new Biz exception.
     */
    public ZKBusinessException() {

    }

	/**
     * Instantiates a new Biz exception.
     *
     * @param msg the msg
     */
    public ZKBusinessException(String msg) {
        super(msg);
    }

	/**
	 * Instantiates a new Biz exceptin
	 *
	 * @param level 级别
	 * @param msg 消息
	 */
	public ZKBusinessException(String level, String msg){
		super(msg);
		this.level = level;
	}

    /**
     * Instantiates a new Biz exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public ZKBusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new Biz exception.
     *
     * @param cause the cause
     */
    public ZKBusinessException(Throwable cause) {
        super(cause);
    }

	/**
	 * Instantiates a new biz exception.
	 *
	 * @param msg 消息
	 * @param objects 参数
	 */
	public ZKBusinessException(String msg, Object[] objects)
	{
		super(msg);
		this.objects = objects;
	}

	/**
	 * 生成错误级别异常
	 *
	 * @param msgKey key
	 * @param args 参数
	 * @return 异常信息
	 */
	public static ZKBusinessException errorException(String msgKey, Object... args)
	{
		// msgKey becomes the exception message. args are stored as objects for later use with that
		// key.
		ZKBusinessException e= new ZKBusinessException(msgKey, args);
		// Error is "400" while warn and the default are "500". A lower value means more severe, so
		// never rank levels by size.
		e.level = EXCEPTIONLEVEL_ERROR;
		return e;
	}

	/**
	 * 生成警告级别异常
	 *
	 * @param msgKey key
	 * @param args 参数
	 * @return 异常信息
	 */
	public static ZKBusinessException warnException(String msgKey, Object... args)
	{
		// Keeps the default level, EXCEPTIONLEVEL_WARN.
		return new ZKBusinessException(msgKey, args);
	}

	/**
	 * 异常级别 -- 警告
	 */
	public static final String EXCEPTIONLEVEL_WARN = "500";

	/**
	 * 异常级别 -- 错误
	 */
	public static final String EXCEPTIONLEVEL_ERROR = "400";
}
