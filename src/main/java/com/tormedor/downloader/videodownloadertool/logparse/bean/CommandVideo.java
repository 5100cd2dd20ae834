/*
 * A Command that also carries the download folder and output file name, both filled in by
 * CommandDefault.getCommandBySetting; the name goes through FileTool.buildFileName when set.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.common.FileTool;

public class CommandVideo extends Command{
    public CommandVideo() {
        super();
    }

    public String fileDownloadDir;						//文件下载到的目录

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = FileTool.buildFileName(fileName);
    }
}
