/*
 * Serves Flutter's download calls: it parses a URL into video info, queues tasks, and starts,
 * stops, deletes, marks and lists them through VideoTaskControl. loadVideoInfo uses cached info
 * from CommandDefault when there is some and otherwise runs the parse command. It returns a JSON
 * VideoInfoUI that holds either the formats or an error type. The task methods look tasks up by
 * id, and the list methods return VideoTaskControl's lists as JSON.
 */
package data.flutterServer.imp;

import android.webkit.CookieManager;

import galteto.android.LogTool;
import galteto.android.common.FileTool;
import galteto.android.common.json.JsonTool;

import com.tormedor.downloader.videodownloadertool.common.Platform;
import com.tormedor.downloader.videodownloadertool.common.ProcessExecTool;
import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandDefault;
import com.tormedor.downloader.videodownloadertool.logparse.bean.ErrorMsg;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormat;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormatUI;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfoUI;

import data.flutterServer.MethodBase;

import java.util.List;
import java.util.Map;

import brinovan.task.LogParse;
import brinovan.task.VideoTask;
import brinovan.task.VideoTaskChangeTool;
import brinovan.task.VideoTaskControl;

public class MethodDownload extends MethodBase {

    /**
     * Returns the WebView cookie string stored for url.
     */
    public  String testCookie(String url){
        return CookieManager.getInstance().getCookie(url);
    }


    public  String getDownloadPath(){
        return Platform.getDownLoadPath();
    }

    /**
     * Blocks while the parse command runs, which the per-call thread in MethodTool permits.
     */
    public  String loadVideoInfo(String url){
        VideoTask videoTask = new VideoTask(url);
        VideoInfoUI vu = new VideoInfoUI();
        LogTool.s("开始解析");
        VideoInfo videoInfo = CommandDefault.getInfoCache(url);
        ErrorMsg errorMsg =null;
        if( videoInfo ==null ){
            LogParse logParse = new LogParse(videoTask, url);
            // runCommandSync fills logParse.videoInfo or logParse.errorMsg from the process output
            // before it returns.
            ProcessExecTool.runCommandSync(logParse, CommandDefault.getParseArgs(url).toArray());
            LogTool.s("解析完成了->", url,logParse, logParse.videoInfo, logParse.errorMsg);
            videoInfo = logParse.videoInfo;
            errorMsg = logParse.errorMsg;
        }else{
            LogTool.s("使用的 缓存视频数据");
        }

        // Info without a format list counts as a failure, so the UI object carries either formats
        // or errorType, never both.
        if( videoInfo !=null && videoInfo.formats !=null){

            List<VideoFormat>  listVideoFormat = VideoInfo.getFormatVideoList(videoInfo);
            List<VideoFormat>  listAudioFormat = VideoInfo.getFormatAudioList(videoInfo);

            vu.downloadUrl  = videoInfo.getDownUrl();
            vu.thumbnail = videoInfo.thumbnail;
            vu.title = videoInfo.title;
            vu.duration = (long) videoInfo.duration;

            vu.videoFormatUIList = VideoFormatUI.getListByFormat(listVideoFormat);
            vu.audioFormatUIList = VideoFormatUI.getListByFormat(listAudioFormat);

        } else{
            // A cache hit without formats, or a parse that produced neither info nor an error,
            // gets the unknown-error message.
            if( errorMsg ==null ){
                errorMsg= ErrorMsg.getUnKnownErrorMsg();
            }
            vu.errorType = errorMsg.errorType;
        }

        String data = JsonTool.toJsonStr(vu);
        LogTool.s(data);
        return data;
    }

    /**
     * Expects the keys formatNote, url and title; a missing one becomes the text "null" through
     * string concatenation. A note containing low, medium or high is audio saved as .mp3 with step
     * 1, then 9 for low, then 5 for medium, checked in that order. Any other note is read as a
     * height such as "720p", which gives step 720. A note that is not digits once "p" is removed
     * makes Integer.valueOf throw, and MethodBase reports that as an error.
     */
    public  void addTaskWithFormat(Map<String, String> formatMap ){
        String formatNote = ""+ formatMap.get("formatNote");
        String fileName= null;
        String url ="" + formatMap.get("url");
        int step = 0;
        String ext =".mp4";
        boolean isAudio = false;
        if(formatNote.contains("low") ||formatNote.contains("medium") || formatNote.contains("high") ){
            isAudio = true;
        }
        if( isAudio){
            fileName = FileTool.buildFileName( formatMap.get("title")+"");
            step = 1;
            if(formatNote.contains("low") ){
                step = 9;
            }
            if(formatNote.contains("medium") ){
                step = 5;
            }
            ext =".mp3";
        }else{
            fileName = FileTool.buildFileName( formatMap.get("title")+"");
            step =  Integer.valueOf( formatNote.replace("p", ""));
        }

        VideoTask videoTask = new VideoTask( url,fileName, formatNote, ext, step);
        VideoTaskControl.addTask(videoTask, true, null);
        LogTool.s("下载制定格式视频："+ videoTask.getCommand());
    }

    /**
     * Returns the queued task serialised to JSON.
     */
    public  String addTask(String url){
        VideoTask videoTask = new VideoTask( url);
        VideoTaskControl.addTask(videoTask, true, null);
        String str = JsonTool.toJsonStr(videoTask);
        return str;
    }

    public  void stopTask(List<String> ids){
        List<VideoTask> videoTasks = VideoTaskControl.getVideoTaskListById(true, ids);
        VideoTaskControl.stop( videoTasks.toArray( new VideoTask[0] ));
    }

    /**
     * args must be [Boolean autoStart, List of ids]; other types throw ClassCastException, which
     * is reported through result.error.
     */
    public  void startTask( List<Object> args ){
        boolean autoStart = (Boolean) args.get(0);
        List<String> ids = (List<String>) args.get(1);
        List<VideoTask> videoTasks = VideoTaskControl.getVideoTaskListById(true, ids);
        for (VideoTask videoTask : videoTasks) {
            VideoTaskControl.start(videoTask, autoStart);
        }
    }

    /**
     * Deletes the matching tasks found with both true and false, so an id is removed from either
     * lookup.
     */
    public  void deleteTask( List<String> ids ){
        List<VideoTask> videoTasks = VideoTaskControl.getVideoTaskListById(true, ids);
        VideoTaskControl.deleteTask(videoTasks.toArray(new VideoTask[0]));
        videoTasks = VideoTaskControl.getVideoTaskListById(false, ids);
        VideoTaskControl.deleteTask(videoTasks.toArray(new VideoTask[0]));
    }

    /**
     * Marks the tasks found with false as read, then sends a single Downloaded change
     * notification.
     */
    public  void setTaskRead( List<String> ids ){
        List<VideoTask> videoTasks = VideoTaskControl.getVideoTaskListById(false, ids);
        for (VideoTask videoTask : videoTasks) {
            videoTask.isRead =true;
        }
        VideoTaskControl.videoTaskChangeTool.notifyChange(true, VideoTaskChangeTool.ChangeType.Downloaded, null );
    }

    public  String getVideoTaskListDownloaded( ){
        return JsonTool.toJsonStr(  VideoTaskControl.getVideoTaskListDownloaded() );
    }

    public  String getVideoTaskListDownloading( ){
        return JsonTool.toJsonStr(  VideoTaskControl.getVideoTaskListDownloading() );
    }

}
