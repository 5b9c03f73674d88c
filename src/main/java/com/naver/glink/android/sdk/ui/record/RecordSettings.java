/*
 * Holds the width, frame rate and bitrate for one screen recording, falls back to the defaults
 * when the requested resolution or bitrate is not one of the listed constants, and scales the
 * bitrate down for smaller widths. It also works out the encoded video size from the display's
 * aspect ratio and orientation. It builds a timestamped MP4 path in the public Movies directory
 * once per object.
 */
package com.naver.glink.android.sdk.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.DisplayUtil;
import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录屏设置
 */
public class RecordSettings {
    /**码率 - 低*/
    public static final int BITRATE_LOW = 900000;
    /**码率 - 中*/
    public static final int BITRATE_MEDIUM = 2200000;
    /**码率 - 高*/
    public static final int BITRATE_HIGH = 4000000;

    /**横竖屏分辨率*/
    public static final int RESOLUTION_360 = 360;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_720 = 720;

    /*默认分辨率*/
    public static int DEFAULT_WIDTH = RESOLUTION_480;
    /*默认码率*/
    public static int DEFAULT_BITRATE = BITRATE_MEDIUM;
    /*默认帧率*/
    public static int DEFAULT_FRAME_RATE = 30;

    /**视频宽*/
    private int width;
    /**帧率*/
    private int frameRate;
    /**码率*/
    private int bitrate;
    /**视频输出路径*/
    private String outputPath;

    public RecordSettings(int resolution, int bitrate) {
        this.width = resolution;
        this.frameRate = DEFAULT_FRAME_RATE;

        // The bitrate is scaled before validation, and applyDefaults recomputes it when validation
        // fails, so the scaled value for a rejected input is not kept.
        computeBitrate(resolution, bitrate);

        // Both values must be one of the three listed constants. Anything else, such as a
        // resolution of 1080, replaces all three fields with the public static defaults, and those
        // defaults are not final.
        if (resolution == RESOLUTION_480 || resolution == RESOLUTION_720 || resolution == RESOLUTION_360) {
            if (bitrate == BITRATE_LOW || bitrate == BITRATE_MEDIUM || bitrate == BITRATE_HIGH) {

            } else {
                applyDefaults();
            }
        } else {
            applyDefaults();
        }
    }

    private void applyDefaults(){
        this.width = DEFAULT_WIDTH;
        this.frameRate = DEFAULT_FRAME_RATE;
        computeBitrate(width, DEFAULT_BITRATE);
    }

    // 根据分辨率调整码率大小
    private void computeBitrate(int resolution, int bitrate) {
        // Example: 480 with BITRATE_MEDIUM gives (int)(0.7 * 2200000) = 1540000, 360 with
        // BITRATE_HIGH gives 2000000, and 720 keeps the bitrate as given.
        if (resolution == RESOLUTION_720) {
            this.bitrate = bitrate;
        } else if (resolution == RESOLUTION_480) {
            this.bitrate = (int)(0.7f * bitrate);
        } else if (resolution == RESOLUTION_360) {
            this.bitrate = (int)(0.5f * bitrate);
        } else {
            this.bitrate = (int)(0.7f * bitrate);
        }
    }

    /**
     * @return 分辨率，720,480, 360
     */
    public int getWidth() {
        return width;
    }
    /**
     * @return 帧率
     */
    public int getFrameRate() {
        return frameRate;
    }
    /**
     * @return 码率
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * @return 视频尺寸
     */
    public Point getVideoSize() {
        Point point = new Point();
        boolean isHorizontal = GlinkSdk.isLandscape();
        Point displaySize = DisplayUtil.getDisplaySize();
        // The requested width becomes the short side, and the long side follows the display ratio:
        // in portrait on a 1080 by 1920 display with width 480, y = 480 / 1080 * 1920, which
        // truncates to 853.
        double videoX = isHorizontal? width * 1.0d / displaySize.y * displaySize.x : width;
        double videoY = isHorizontal? width : width * 1.0d / displaySize.x * displaySize.y;
        point.x = (int)videoX;
        point.y = (int)videoY;

        // 视频尺寸取16的倍数
        if (point.x % 16 != 0) {
            // Each side is rounded up to the next multiple of 16, so 853 becomes 864 while 480
            // stays 480.
            point.x = (point.x / 16 + 1) * 16;
        }

        if(point.y %16 != 0){
            point.y = (point.y / 16 + 1) * 16;
        }
        return point;
    }

    /**
     * @return 视频存放路径（包含文件名)
     */
    public String getOutputPath() {
        // Built on the first call and cached, so the file the recorder writes and the path later
        // reported as saved are the same string.
        if (outputPath == null) {
            File videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if(!videoPath.exists()){
                videoPath.mkdir();
            }
            outputPath = videoPath + buildFileName();
        }
        return outputPath;
    }

    /**
     * 生成视频名称
     */
    private String buildFileName() {
        String timestamp = formatTimestamp(System.currentTimeMillis());
        return "/NCR_" + timestamp + ".mp4";
    }

    /**
     * 时间戳转格式化时间
     */
    private String formatTimestamp(long stamp) {
        Date date = new Date(stamp);
        // Names have one-second resolution, so paths built within the same second are equal.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }

}
