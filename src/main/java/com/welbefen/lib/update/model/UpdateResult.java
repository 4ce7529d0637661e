/*
 * Serializable body of the checkVersion response: a message, an int status code and a
 * ResponseModel. UpdateChecker copies these three values into a BaseResult.
 */
package com.welbefen.lib.update.model;

import java.io.Serializable;

public class UpdateResult implements Serializable{

	/**
	 * Status codes the response can carry; UpdatePresenter declares the same three values.
	 */
	public static final int CODE_UPDATE_AVAILABLE = 1000;
	public static final int CODE_FORCE_UPDATE = 1001;
	public static final int CODE_LATEST = 1002;


	public String msg;
	
	public int code;
	
	/**
	 * Copied as the data of the BaseResult, so it may be null when no update details come back.
	 */
	public ResponseModel updateInfo;
	public UpdateResult() {
		super();
	}
	
	public UpdateResult(String msg, int code, ResponseModel updateInfo) {
		super();
		this.msg = msg;
		this.code = code;
		this.updateInfo = updateInfo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ResponseModel getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(ResponseModel updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public String toString() {
		return "UpdateResult [msg=" + msg + ", code=" + code + ", updateInfo=" + updateInfo + "]";
	}

}
