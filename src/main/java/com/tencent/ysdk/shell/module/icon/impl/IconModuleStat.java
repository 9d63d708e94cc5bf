/*
 * Builds the parameter maps for icon-module events and sends them all through one StatHelper call.
 * The three static methods form a chain: reportIconPageEvent adds page fields and calls
 * reportIconEvent, which adds event type and target and calls reportIconBasicEvent, which adds the
 * current time. reportIconEvent and reportIconPageEvent copy the incoming map before adding keys,
 * so the caller's map is left as it was. IconEventParams is a mutable holder filled through
 * setters and read only by reportIconPageEvent.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 图标模块的事件上报：事件类型、目标和页面字段放在 StatInterface 的 key 下，实时上报。
 */
public class IconModuleStat {

    public static void reportIconBasicEvent(String eventName, int flag, String retDetail, Map<String, String> params) {
        // The timestamp is taken when this method is called, and params is passed on unchanged.
        StatHelper.reportApiEventWithDeviceInfo(eventName, flag, retDetail, params, System.currentTimeMillis(), true);
    }

    public static void reportIconEvent(String eventName, int flag, String retDetail, Map<String, String> params,
                                       StatConstants.EventType eventType, String eventTarget) {
        // A null params becomes an empty map. Otherwise the puts below go into a copy, so the
        // caller's map is not changed.
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // String.valueOf turns a null eventType into the text "null" instead of throwing.
        map.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE, String.valueOf(eventType));
        // HashMap accepts a null eventTarget, so a null target is stored as a null value and is
        // not skipped.
        map.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET, eventTarget);
        reportIconBasicEvent(eventName, flag, retDetail, map);
    }

    public static void reportIconPageEvent(IconEventParams params) {
        // params itself must be non-null because its fields are read directly, but a null
        // eventParams is allowed.
        Map<String, String> map = params.eventParams == null ? new HashMap<String, String>()
                : new HashMap<>(params.eventParams);
        // The page keys are put after the copy, so they override any key of the same name in
        // eventParams. reportIconEvent does the same for the event type and target.
        map.put(StatInterface.LOG_PAGE_PARAM_PAGE_TYPE, String.valueOf(params.pageType));
        map.put(StatInterface.LOG_PAGE_PARAM_PAGE_ID, params.pageId);
        // 曝光事件没有 pv id
        if (params.pvId != null) {
            map.put(StatInterface.LOG_PAGE_PARAM_PV_ID, params.pvId);
        }
        // The page map becomes reportIconEvent's params, which copies it again before adding the
        // event fields.
        reportIconEvent(params.eventName, params.flag, params.retDetail, map, params.eventType, params.eventTarget);
    }

    /**
     * Only setters are provided. Unset fields keep Java defaults (null, and 0 for flag), and
     * reportIconPageEvent sends them as they are.
     */
    public static class IconEventParams {
        private String eventName;
        private int flag;
        private String retDetail;
        private StatConstants.PageType pageType;
        private String pageId;
        private String pvId;
        private StatConstants.EventType eventType;
        private String eventTarget;
        private Map<String, String> eventParams;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }
    }
}
