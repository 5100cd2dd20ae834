/*
 * Lists the stages a video task passes through, from waiting and parsing to downloading, success
 * or one of two failures, with labels for event reporting.
 */
package brinovan.task;

/**
 * 视频状态枚举
 */
public enum DownLoadState {
    waitDownload(0),  //等待解析下载
    pause(0), //暂停
    parseIng(0), //正在解析

    downloadIng(0), //正在下载
    downloadSuccess(0),  //下载成功

    //错误
    error_parsing(0),
    error_download(0);


    public int resDrawable;


    public String getEventStr() {
        if (parseIng.equals(this)) {
            return "Analyzing";
        } else if (error_parsing.equals(this)) {
            return "AnalysisFailed";
        } else if (downloadIng.equals(this)) {
            return "Downloading";
        } else if (error_download.equals(this)) {
            return "DownloadFailed";
        }
        // States with no special label, such as pause or downloadSuccess, return their constant
        // name.
        return this.name();
    }

    public boolean isError() {
        // Errors are found by constant name, so a new failure state must keep "error" in its name.
        return this.name().contains("error");
    }

    public boolean isNotError() {
        return !isError();
    }

    DownLoadState(int resDrawable) {
        this.resDrawable = resDrawable;
    }


}
