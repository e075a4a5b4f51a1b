/*
 * Shows display actions as images on a Sunmi secondary screen through the DSKernel SDK, as one
 * shared instance. display stores the action with its callback. It then either starts the kernel
 * after a storage permission request or asks an existing kernel to check its connection.
 * onConnected is guarded by the displaying flag and a 2000 ms watchdog timer. It renders the
 * action with the parent's image builder, sends a data packet and the image file, and once the
 * file is sent issues a show command for it; that command's success cancels the watchdog and
 * reports success. disconnect destroys the kernel and drops the instance.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData.DataType;
import sunmi.ds.data.DataPacket;

public class LMBSunmiDualScreenDisplayer extends LMBSunmiDisplayer implements IConnectionCallback {

    /**
     * Dual-screen settings passed to the parent renderer: 40-character lines, text size 150, width
     * up to 2000 and a spacing multiplier of 2.
     */
    private static final int lineLenght = 40;
    private static final int textSize = 150;
    private static final int maxWidth = 2000;
    private static final int spaceMulti = 2;

    /**
     * Starts true and turns false when storage permissions are refused. After that, every display
     * call on this instance fails at once, because initSdk, the only place that sets it back, is
     * reached only while it is true.
     */
    private boolean permit = true;
    private DSKernel mDSKernel;
    /**
     * Holds only the latest action and its callback; a new display call replaces it, and later
     * connection or send callbacks report to whichever action is current.
     */
    private SunmiDisplayAction sunmiAction;

    private LMBSunmiDualScreenDisplayer() {
        super(lineLenght, textSize, maxWidth, spaceMulti);
    }

    /**
     * Built on the first getInstance call; disconnect clears it when a kernel exists, so the next
     * call builds a fresh instance.
     */
    private static LMBSunmiDualScreenDisplayer INSTANCE = null;
    public static LMBSunmiDualScreenDisplayer getInstance(){
        if(INSTANCE == null){
            INSTANCE = new LMBSunmiDualScreenDisplayer();
        }
        return INSTANCE;
    }

    @Override
    public void disconnect() {
        // Only an initialised kernel is destroyed, after which the singleton is dropped and the
        // next getInstance starts over.
        if(mDSKernel != null){
            mDSKernel.onDestroy();
            mDSKernel = null;
            INSTANCE = null;
        }
    }

    @Override
    public void display(LineDisplayerCallback callback, DisplayAction action) {
        sunmiAction = new SunmiDisplayAction(action, callback);
        if(permit){
            // With a kernel already set up, re-registers this object and asks for a connection
            // check that leads to onConnected. Success is reported right away, before the image is
            // sent.
            if(mDSKernel != null){
                mDSKernel.addConnCallback(this);
                mDSKernel.checkConnection();
                sunmiAction.callback.onSuccess();
            }else{
                // First use: the kernel is created only after the permission request is answered.
                initSdk();
            }
        }else{
            callback.onFailed();
        }
    }

    /**
     * Unregisters this object from the kernel and fails the current action.
     */
    @Override
    public void onDisConnect() {
        mDSKernel.removeConnCallback(this);
        sunmiAction.callback.onFailed();
    }

    /**
     * Stops a second onConnected from starting another send while one is in flight. The watchdog,
     * a failed file send and the show command's result each clear it.
     */
    private boolean displaying = false;
    @Override
    public void onConnected(ConnState connState) {
        if(sunmiAction != null && sunmiAction.action != null && !displaying){
            displaying = true;
            // A cancelled java.util.Timer cannot schedule new tasks, so a fresh one is made for
            // each display attempt.
            timer.purge();
            timer.cancel();
            timer = new Timer();
            // After 2000 ms, reports failure and frees the guard; this timer is cancelled once the
            // show command succeeds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sunmiAction.callback.onFailed();
                    displaying = false;
                }
            }, 2000);
            executeAction();
        }
    }

    /**
     * Asks for read and write access to external storage, where the image file is written, and
     * posts both outcomes to the main looper.
     */
    private void initSdk() {
        AndroidUtils.requestPermissions(CommonsCore.getContext(), new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LMBSunmiDualScreenDisplayer.this.permit = true;
                        // init registers this object as the connection callback, so the connection
                        // it brings up triggers onConnected for the stored action.
                        LMBSunmiDualScreenDisplayer.this.mDSKernel = DSKernel.newInstance();
                        LMBSunmiDualScreenDisplayer.this.mDSKernel.init(CommonsCore.getContext(), LMBSunmiDualScreenDisplayer.this);
                        sunmiAction.callback.onSuccess();
                    }
                });
            }

            @Override
            public void onPermissionsRefused() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LMBSunmiDualScreenDisplayer.this.permit = false;
                        sunmiAction.callback.onFailed();
                        LMBLog.w("DemoStartActivity", "Permission refused by user");
                    }
                });

            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }
    /**
     * Renders the action to an image, sends a data packet carrying the TEXT model with empty
     * content, then sends the file; the file send's result decides the next step. Any exception
     * here, such as a null file from generateFileToSend, fails the action.
     */
    private void executeAction(){
        try {
            File fileToSend = generateFileToSend(sunmiAction.action);
            String json = createJson(DataModel.TEXT, "");

            DataPacket action = new DataPacket.Builder(DataType.DATA)
                    .recPackName(DSKernel.getDSDPackageName())
                    .data(json)
                    .addCallback(new ISendCallback() {
                        @Override
                        public void onSendSuccess(long l) {
                            LMBLog.e("LMBSunmiDisplayer", "DataPacket OK");
                        }

                        @Override
                        public void onSendFail(int i, String s) {
                            LMBLog.e("LMBSunmiDisplayer", "DataPacket FAIL_NOTIFY --------------");
                        }

                        @Override
                        public void onSendProcess(long l, long l1) {

                        }
                    })
                    .isReport(true).build();
            // This packet's callbacks only log, so its outcome never reaches the caller.
            mDSKernel.sendData(action);

            mDSKernel.sendFile(DSKernel.getDSDPackageName(), fileToSend.getAbsolutePath(), new ISendCallback() {
                @Override
                public void onSendSuccess(long l) {
                    // The id received for the sent file is passed on so the show command can refer
                    // to it.
                    showPicture(l);
                    LMBLog.e("LMBSunmiDisplayer", "OK 1");
                }

                @Override
                public void onSendFail(int i, String s) {
                    LMBLog.e("LMBSunmiDisplayer", "FAIL_NOTIFY ------------------------- 1");
                    sunmiAction.callback.onFailed();
                    displaying = false;
                }

                @Override
                public void onSendProcess(long l, long l1) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LMBLog.e("LMBSunmiDisplayer", "FAIL_NOTIFY ------------------------- File");
            sunmiAction.callback.onFailed();
        }
    }

    /**
     * Sends SHOW_IMG_WELCOME with content default, tied to file id l; the command's result decides
     * the caller's outcome.
     */
    private void showPicture(long l){
        String json = createJson(DataModel.SHOW_IMG_WELCOME, "default");
        mDSKernel.sendCMD(DSKernel.getDSDPackageName(), json, l, new ISendCallback() {
            @Override
            public void onSendSuccess(long l) {
                // Cancelling the watchdog stops it from also reporting failure for a display that
                // succeeded.
                timer.cancel();
                displaying = false;
                sunmiAction.callback.onSuccess();
                LMBLog.e("LMBSunmiDisplayer", "OK 2");
            }

            @Override
            public void onSendFail(int i, String s) {
                displaying = false;
                sunmiAction.callback.onFailed();
                LMBLog.e("LMBSunmiDisplayer", "FAIL_NOTIFY ----------------------------------- 2");
            }

            @Override
            public void onSendProcess(long l, long l1) {

            }
        });
    }

    /**
     * Watchdog for the current display attempt, replaced in every onConnected that starts one.
     */
    private Timer timer = new Timer();

    /***************************
     *
     * Voici des utilitaires liées au lib sunmi
     *
     ***************************/
    public static class Data {
        /**
         * Payload shape serialised by fastjson: the data model plus a content string.
         */
        public DataModel dataModel;
        public String data;
    }

    /**
     * Serialises a Data holding the given model and content; this file sends TEXT with an empty
     * string and SHOW_IMG_WELCOME with default.
     */
    public static String createJson(DataModel dataModel, String content) {
        Data data = new Data();
        data.dataModel = dataModel;
        data.data = content;
        return JSON.toJSONString(data);
    }

    /**
     * Message models, each pairing a DSData type with a model code; TEXT and TEXT_SINGLE share
     * 0x31, and only TEXT and SHOW_IMG_WELCOME are used in this file.
     */
    public enum DataModel {
        RESULT(DataType.DATA, 0x11),
        NORMOL(DataType.DATA, 0x21),
        TEXT(DataType.CMD, 0x31),
        TEXT_SINGLE(DataType.CMD, 0x31),/*only show a single text*/
        FILE(DataType.FILE, 0x41),
        APK(DataType.CMD, 0x51),
        OTA(DataType.CMD, 0x61),
        IMAGE(DataType.CMD, 0x71),
        IMAGES(DataType.CMD, 0x72),/*multi images with list*/
        VIDEO(DataType.CMD, 0x81),
        AUDIO(DataType.CMD, 0x91),
        READ_BRIGHTNESS(DataType.CMD, 0x101),//获取屏幕亮度
        SET_BRIGHTNESS(DataType.CMD, 0x111),//设置屏幕亮度
        SHUTDOWN(DataType.CMD, 0x121),//关机命令
        SCREEN_UNLOCK(DataType.CMD, 0x131),//屏幕解锁
        QRCODE(DataType.CMD, 0x141),//生成二维码
        GET_SECOND_SCREEN_DATA(DataType.CMD, 0x151),//调取副屏数据
        SET_MUSIC_VOLUME(DataType.CMD, 0x161),//设置媒体音量
        OPEN_APP(DataType.CMD, 0x171),
        REBOOT(DataType.CMD, 0x181),//重启
        SHOW_IMG_WELCOME(DataType.CMD, 0x191),//显示默认图片
        SHOW_IMG_LIST(DataType.CMD, 0x201),//点单首页
        SHOW_IMGS_LIST(DataType.CMD, 0x222),//机型和图片名
        SHOW_VIDEO_LIST(DataType.CMD, 0x333),//获取视频列表
        CLEAN_FILES(DataType.CMD,0x206),//清理缓存文件
        CLOSE_APP(DataType.CMD,0x208),//结束界面
        SHOW_DATE(DataType.CMD,0x210),//时间显示界面
        GET_SUB_MODEL(DataType.CMD,0x211),// 获取订单号和餐号
        OPEN_LAST_ORDER(DataType.CMD,0x212),// 打开上次的广告或者点单界面
        VIDEOS(DataType.CMD,0x213),// 显示视频广告
        MENUVIDEOS(DataType.CMD,0x214),// 显示菜单视频广告
        GETVICECACHEFILESIZE(DataType.CMD,0x215),// 获取副屏缓存文件大小
        ;

        int modelCode;
        int dataModelCode;

        DataType dataType;

        DataModel(DataType dataType, int code) {
            this.dataType = dataType;
            this.modelCode = code;
            // Combines the data type's code and the model code with a bitwise AND, so only bits
            // set in both remain.
            dataModelCode = this.dataType.typeCode & this.modelCode;
        }
    }
}
