package com.mm.arc.params;

/**
 * App common definition
 */
public interface AppDefine {

    /**
     * Every field in this interface and in its nested interfaces is implicitly public static
     * final. Entries written without modifiers, as in EventId, are constants too.
     */
    public static final int NORMALMODE = 0;
    public static final int PUSHMODE = 1;

    public static final String VERSION_PLUS = "plus";
    public static final String VERSION_LITE = "lite";

    /** 请求磁盘成功 */
    public static final int PUSH_REQUEST_DISK = 103;
    /** 请求回放成功 */
    public static final int PUSH_REQUEST_PLAYBACK = 101;

    /** 请求回放成功，回放图片 */
    public static final int PUSH_REQUEST_PLAYBACK_IMG = 102;

    /** 从推送页面跳转到回看页面成功 */
    public static final int PUSH_REQUEST_REAPLAY = 104;

    /** 从推送页面返回本地 */
    public static final int PUSH_RETURN = 100;

    /** 当前回放状态为录像回放 */
    public static final int PUSH_PLAYBACK_VIDEO = 0;

    /** 当前回放状态为图片回放 */
    public static final int PUSH_PLAYBACK_PIC = 1;

    /**
     * PUSH_PLAYBACK_VIDEO, PUSH_PLAYBACK_PIC, PUSH_PREVIEW and PUSH_NOANSWER_CALL form one
     * sequence from 0 to 3, so a new state needs the next free value.
     */
    public static final int PUSH_PREVIEW = 2;

    /**
     * 请求vto无人应答的推后页面
     */
    public static final int PUSH_NOANSWER_CALL = 3;

    /** associate event type */
    /** VideoMotion */
    public static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";

    /** plan instruction */
    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";

    /** Alarm */
    public static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";

    /** storage not exist */
    public static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";

    /** storage failure */
    public static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";

    /** storage low space */
    public static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";

    /** VideoBlind */
    public static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";

    /** scene change */
    public static final String PUSH_TYPE_SCENE_CHANGE = "SceneChange";

    /** face detection */
    public static final String PUSH_TYPE_FACE_DETECTION = "FaceDetection";
    /** call no answered */
    public static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
    public static final String PUSH_TYPE_LEFT_DETECTION = "LeftDetection";

    public static final String PUSH_TYPE_CROSS_LINE_DETECTION = "CrossLineDetection";
    public static final String PUSH_TYPE_CROSS_REFION_DETECTION = "CrossRegionDetection";


    /*** 当开锁或VTO被请求，设备执行无人应答策略，推送消息给用户 */
    public static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    /** audio abnormal detection */
    public static final String PUSH_TYPE_AUDIO_DETECTION = "AudioAnomaly";
    public static final String PUSH_TYPE_VIDEO_ABNORMAL_DETECTION = "VideoAbnormalDetection";
    public static final String PUSH_TYPE_TAKEAWAY_DETECTION = "TakenAwayDetection";

    /** const */
    public static final String STRING_NULL = "NULL";

    /** data buffer length */
    public static final int BUFFERLEN = 30 * 1024;

    /* 双码流stream参数标识 */
    public static final int PREVIEW_MAIN_STREAM = 0; // 预览主码流
    /**
     * Preview streams count from 0 and playback streams from 1. A preview value cannot stand in
     * for a playback value.
     */
    public static final int PREVIEW_SUB_STREAM = 1; // 预览辅码流

    public static final int PLAYBACK_MAIN_STREAM = 1; // 回看主码流
    public static final int PLAYBACK_SUB_STREAM = 2; // 回看辅码流

    /**
     * Equal to SPLIT_MODE_SIXTEEN, the largest split mode.
     */
    public static final int SURFACEVIEW_COUNT = 16; // surfaceView实例化数量
    public static final int WINDOWCOUNT = 256; // 每个preview支持最多的windowcell数量
    /**
     * Evaluated once, when AppDefine is first initialised, and never refreshed after that.
     */
    public static final int CPU_NUMS = Runtime.getRuntime().availableProcessors();
    public static final int POOL_SIZE = 3;

    /* channel缓存默认大小 */
    public static final int CHANNELBUFLEN = 1024;

    /* max resolution 1920 * 1080 */
    public static final int MAX_RESOLUTION = 1920 * 1080;

    /** definition of gui central icon */
    static public enum CENTER_ICON_MODE {
        NORMAL, REFRASH, PROGRESSBAR, NONE
    }

    public static final int SHOW_MAX_TIPS = 8;
    public static final int SHOW_HOR_MAX_TIPS = 5;

    public static final String OPEN_MULTI_CHANNELS = "multiopen";
    public static final String OPEN_ONE_CHANNEL = "singleopen";

    /** event id definition */
    public interface EventId {

        /** * main ui event definition */

        /**
         * ** common *********
         */
        /** 开启预览通道id事件传送 */
        int EVENT_OPEN_PREVIEW_CHANNEL = 0;

        /** 开启预览界面id事件传送 */
        int EVENT_OPEN_PREVIEW_VIEW = 1;

        /** common toast show evnet */
        public static final int EVENT_SHOWTOAST = 2;

        /** 进度条显示事件 */
        public static final int EVENT_SHOWPROGRESS = 3;

        /** 隐藏进度条事件 */
        public static final int EVENT_HIDEPROGRESS = 4;

        /** 启动一个通道 */
        public static final int EVENT_START_PREVIEW = 5;

        /** 登录云账号 */
        public static final int EVENT_LOGIN_CLOUD_ACCOUNT = 6;

        /** 删除设备事件 */
        public static final int EVENT_DELETE_DEVICE = 7;

        /** cancle all request of device event */
        public static final int EVENT_DEVICE_CANCEL = 8;

        /** modify push type */
        public static final int EVENT_PUSH_PUSHTYPE = 9;

        /** modify video motion information */
        public static final int EVENT_PUSH_VIDEO_MOTION = 10;

        /** modify video blind information */
        public static final int EVENT_PUSH_VIDEO_BLIND = 11;

        /** modify detect face information */
        public static final int EVENT_PUSH_FACE_DETECT = 12;

        /** modify detect alarm information */
        public static final int EVENT_PUSH_ALARM_LOCAL = 13;

        /** harddisk error of push type information */
        public static final int EVENT_PUSH_STORAGE = 14;

        /** modify alarm-out name info */
        public static final int EVENT_MODIFY_ALARMOUT_NAME = 21;

        /** spinner of encode type (main , extra...) perform */
        public static final int EVENT_ENCODETYPE_SPINNER = 15;

        /** spinner of resolution perform */
        public static final int EVENT_RESOLUTION_SPINNER = 16;

        /** spinner of frame rate perform */
        public static final int EVENT_FRAMERATE_SPINNER = 17;

        /** spinner of bit rate type perform */
        public static final int EVENT_BITRATETYPE_SPINNER = 18;

        /** spinner of quality perform */
        public static final int EVENT_QUALITY_SPINNER = 19;

        /** spinner of bit rate perform */
        public static final int EVENT_BITRATE_SPINNER = 20;

        /** new push message count */
        public static final int EVENT_PUSH_NEW_MESSAGE_NUM = 22;
        /** new push message */
        public static final int EVENT_PUSH_NEW_MESSAGE = 23;
        /** spinner of device type perform */
        public static final int EVENT_DEVICETYPE_SPINNER = 24;
        /** stream type at live presentation */
        public static final int EVENT_LIVE_STREAM_SPINNER = 25;
        /** stream type at playback presentation */
        public static final int EVENT_PLAYBACK_STREAM_SPINNER = 26;
        /** refresh devicelist */
        public static final int EVENT_REFRESH_DEVICELIST = 27;
        /** cloudservice test add device */
        public static final int EVENT_TEST_ADD_DEVICE = 28;

        /** update device */
        public static final int EVENT_UPDATE_DEVICE = 29;

        /** spinner of account type perform */
        public static final int EVENT_ACCOUNTTYPE_SPINNER = 30;

        /** push config changed */
        public static final int EVENT_CONFIG_CHANGE = 31;

        /**
         * PTZ communication dialog's spinner.
         */
        public static final int EVENT_LOCALSET_PTZ_SPINNER = 32;

        /**
         * capture settings communication dialog's spinner.
         */
        public static final int EVENT_LOCALSET_CAPTURE_SPINNER = 33;

        /**
         * push settings communication dialog's spinner.
         */
        public static final int EVENT_LOCALSET_PUSH_SPINNER = 34;

        /**
         * realtime push settings communication dialog's spinner.
         */
        public static final int EVENT_LOCALSET_REALTIME_SPINNER = 35;

        /**
         * protection settings communication dialog's spinner.
         */
        public static final int EVENT_LOCALSET_PROTECTION_SPINNER = 36;

        /**
         * disk title settings communication dialog's spinner.
         */
        public static final int EVENT_DISKTITLE_SPINNER = 37;

        /**
         * device deleted successfully.
         */
        public static final int EVENT_DELETE_DEVICE_SUCCESS = 38;

        /**
         * guide event of play
         */
        public static final int EVENT_GUIDE_LIVE = 39;
        public static final int EVENT_GUIDE_PLAYBACK = 40;

        /**
         * repush save / cancel.
         */
        public static final int EVENT_REPUSH_SAVE = 41;
        public static final int EVENT_REPUSH_CANCLE = 42;

        /**
         * hide alarm out.
         */
        public static final int EVENT_HIDE_ALARMOUT = 43;
    }

    /** app fragmentactivity request static code definition */
    public interface IntentCode {

        /**
         * Each request code is even, and its result code is the next odd number, for example
         * 100/101 and 104/105.
         */
        public static final int ALARMOUT_CONFIG_REQUEST_CODE = 100;
        public static final int ALARMOUT_CONFIG_RESULT_CODE = 101;
        public static final int MDY_ALARMOUT_REQUEST_CODE = 102;
        public static final int MDY_ALARMOUT_RESULT_CODE = 103;
        public static final int QUERY_DISK_REQUEST_CODE = 104;
        public static final int QUERY_DISK_RESULT_CODE = 105;

        /** channel set code access */
        public static final int CHANNEL_CONFIG_REQUEST_CODE = 106;
        public static final int CHANNEL_CONFIG_RESULT_CODE = 107;

        /**
         * From here on, request codes step by 2. PUSH_REQUEST_CODE 128 pairs with two results, 129
         * and 130, so 130 is not free for a request.
         */
        public static final int ENCODE_MODE_REQUEST_CODE = 108;
        public static final int RESOLUTION_REQUEST_CODE = 110;
        public static final int FRAME_RATE_REQUEST_CODE = 112;
        public static final int BIT_RATE_CONTROL_REQUEST_CODE = 114;
        public static final int QUALITY_REQUEST_CODE = 116;

        /** common spinner reqeust code */
        public static final int COMMON_SPINNER_REQUEST_CODE = 118;

        /** jump to opendevice */
        public static final int OPEN_DEVICE_LIST = 120;

        /** jump to talk */
        public static final int OPEN_TALK_LIST_REQUEST_CODE = 122;

        /** jump to capture */
        public static final int CAPTUER_REQUEST_CODE = 124;

        /** jump to smartconfig */
        public static final int SMARTCONFIG_REQUEST_CODE = 126;

        /** jump to pushtab */
        public static final int PUSH_REQUEST_CODE = 128;

        /** jump to push success */
        public static final int PUSH_SUCCESS_RESUIL_CODE = 129;

        /** jump to push cancle */
        public static final int PUSH_CANLCE_RESUIL_CODE = 130;

        /** jump to ptz */
        public static final int SETTING_PTZ_REQUEST_CODE = 132;

        /** jump to capture */
        public static final int SETTING_CAPTURE_REQUEST_CODE = 134;

        /** jump to push */
        public static final int SETTING_PUSH_REQUEST_CODE = 136;

        /** jump to playback */
        public static final int SETTING_PLAYBACK_REQUEST_CODE = 138;

        /** jump to UpdatePassword */
        public static final int UPDATE_PASSWORD_REQUEST_CODE = 140;

        /** jump to dialog */
        public static final int DIALOG_REQUEST_CODE = 142;

        /*** update to device with same SN */
        public static final int DEVICE_UPDATA_REQUEST_CODE = 144;
        
        /*** add device from Add Device */
        public static final int DEVICE_ADD_REQUEST_CODE = 146;

    }

    /** split mode definition */
    public interface SplitModeDefine {
        /**
         * Each value equals the number in its name. The declaration order is not ascending.
         */
        int SPLIT_MODE_FOUR = 4;
        int SPLIT_MODE_NINE = 9;
        int SPLIT_MODE_SIX = 6;
        int SPLIT_MODE_SIXTEEN = 16;
    }

    /**
     * The same millisecond values as Define.TIME_OUT_5SEC and Define.TIME_OUT_10SEC.
     */
    public interface WaitTime {

        /* network wait time */
        public static final int TIME_OUT_5SEC = 5000;// 5秒
        public static final int TIME_OUT_10SEC = 10000;
    }

    /** player business flag definition */
    public interface PlayerFlagDefine {

        public static final String PREVIEW_WINCELL = "winCell";

        public static final String PLAYBACK_WINCELL = "winCell";

        public static final String STATUS_FRAME = "framePlay";

        public static final String RECORD_START_TIME = "startTime";

    }

    /** time config value definition */
    public interface TimeSection {
        /**
         * Up to 6 time sections per day over 7 days gives at most 42 sections per week.
         */
        int MAX_COUNT_OF_TS = 6;
        int DAYS_OF_WEEK = 7;
    }

    /** tag definition */
    public interface TAG {

        public static final String C2DM_TAG = "C2DM";

        public static final String PREVIEW_TAG = "RealplayerManager";
    }

    /** IntentKey for intent/bundle definition */
    public interface IntentKey {
        /** this contain should seperate with other app intent key */
        public static final String CHANNEL_NAMES = "channelNames";
        public static final String DVR_TYPE = "dvrType";

        public static final String CHANNEL_NUM = "channelNum";
        public static final String DISK_INFO = "disk_info";

        public static final String ALARMIN_COUNT = "alarmInCount";

        public static final String ALARMOUT_COUNT = "alarmOutCount";

        public static final String ALARM_INFO = "alarmMotionInfo";

        public static final String BLIND_DETECT = "blindDetect";

        public static final String MOTION_DETECT = "motionDetect";

        public static final String RECORD_PLAN = "recordPlan";

        public static final String FLASH_LIGHT_INFO = "flashLightInfo";

        public static final String CHANNEL_ID = "channel_id";

        public static final String DEVICE_ID = "deviceId";

        public static final String DEV_NAME = "devName";

        public static final String DEV_USERNAME = "devUsername";
        public static final String DEV_PWD = "devPassword";

        public static final String SOURCE = "source";

        public static final String DEVICE_TYPE = "deviceType";

        public static final String ALARM_OUT_CHANNEL = "alarmout_channel";

        public static final String DEV_SN = "devSN";

        public static final String TIME = "time";

        /**
         * Same key text as the "type" extra that SplashActivity writes and reads directly.
         */
        public static final String TYPE = "type";

        /*** ssid */
        public static final String SSID = "ssid";
        public static final String SSID_PWD = "ssidPassword";

        public static final String TALK_ID = "talkId";

        public static final String DEV_PREVIEW_TYPE = "devPreviewType";

        public static final String DEV_PLAYBACK_TYPE = "devPlaybackType";


        public static final String SHSRED_ENABLE_FLURRY = "flurryEnable";

        public static final String CHOSED_CHANNELS = "usefulChannel";


        public static final String ENCODE_VIDEO_STANDAR = "encode_video_standar";

        public static final String ENCODE_CAPS = "encode_caps";



        public static final String ENCODE_INFO = "encode_info";

        public static final String PUSH_PUSH_TIME = "pushTime";
        public static final String PUSH_PUSH_TYPE = "pushType";
        public static final String PUSH_PUSH_MSG = "msg";
        /**
         * HomeActivity reads this to decide whether to show the alarm list and open the event
         * detail.
         */
        public static final String PUSH_IS_PUSH_EVENT = "isPushEvent";
        public static final String PUSH_IS_GOTO_PUSHTAB = "isGoToPushTab";
        public static final String GUIDE_ISFIRTIN = "isFirstIn";
        public static final String GUIDE_CAN_CANCLE = "isCanCanle";
        /**
         * Same text as PUSH_TYPE_NOANSWER_CALL.
         */
        public static final String PUSH_IS_VTO = "NoAnswerCall";
        public static final String PUSH_IS_REPUSH = "isRepush";



    }

    /** IntentValue intent/bundle value behind the specified IntentKey definition */
    public interface IntentValue {

        /** dialog type */
        public static final int DIALOG_PSD_PROTECTION = 1;
        /**
         * Dialog types 1 to 6 and push resources 7 to 9 share one numbering with no overlap.
         */
        public static final int DIALOG_MODIFY_ALARMOUT = 2;
        public static final int DIALOG_ADD_EMAP = 3;
        public static final int DIALOG_MODIFY_EMAP = 4;
        public static final int DIALOG_ADD_GROUP = 5;
        public static final int DIALOG_MODIFY_GROUP = 6;

        public static final int PUSH_RESOURCE_CCTV = 7;
        public static final int PUSH_RESOURCE_DOOR = 8;
        public static final int PUSH_RESOURCE_DOOR_CALL = 9;

    }

    /** shared definition */
    public interface SharedDefine {

        public static final String SHSRED_DSS_PSD = "dss_password";
        public static final String SHSRED_DSS_CONFIG = "dss_config";
        public static final String SHSRED_SPLASH_GUIDE = "start_guide";
        public static final String SHSRED_DOOR_PREVIEW_GUIDE = "door_preview_guide";
        public static final String SHSRED_PUSH_MESSAGE = "pushMessage";
        public static final String SHSRED_PREVIEW_GUIDE = "preview_guide";

    }

    /** flie patn definition */
    public interface FilePathDefine {
        /**
         * Each name ends in "/" so a file name can be appended directly.
         */
        public static final String SNAPSHOT = "snapshot/";
        public static final String VIDEO = "video/";

        public static final String DOOR = "door/";
    }

}
