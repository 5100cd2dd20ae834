/*
 * Wraps an ErrorType and logs itself through LogTool as soon as it is constructed, so every
 * factory call here also writes a log line. Only the type is held; the text passed to the
 * factories is not kept, and toString gives the enum name.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.LogTool;

public class ErrorMsg  {
    public ErrorType errorType;
	public ErrorMsg(ErrorType errorType) {
	    this.errorType = errorType;
        print();
    }

    public enum ErrorType{unKnown,parseError,needLogin,unsupported,insufficientStorage;
        public ErrorMsg errorMsg() {
            return ErrorMsg.getErrorMsg(this, "");
        }
    }

    public void print() {
        LogTool.s(this);
    }

    public static ErrorMsg getNeedLogin() {
        return getErrorMsg(ErrorType.needLogin, "请先登录");
    }

    public static ErrorMsg getUnsupported(String s) {
       return getErrorMsg(ErrorType.unsupported, s);
   }

    public static ErrorMsg getErrorMsg(ErrorType errorType,String message) {
        return new ErrorMsg(errorType);
    }

    public static ErrorMsg getErrorMsg(String libLog) {
        // Whatever the log text, the type is unKnown.
        return new ErrorMsg(ErrorType.unKnown);
    }

    public static ErrorMsg getUnKnownErrorMsg() {
        return getErrorMsg("unknown error");
    }

    @Override
	public String toString() {
		return errorType.name();
	}
}
