/*
 * Parses a successful body into a BaseResponse of the subclass's type argument. Any outcome is
 * wrapped in an MSG and delivered, tagged with taskId, to the UI controller registered under the
 * identification. The handler itself serves as the ParameterizedType given to FJson, so it must be
 * created as an anonymous subclass such as new GsonCustomResponseHandler<Foo>(id, key) {}.
 */
package com.prirovia.market.network.net.httpclient;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.net.bean.BaseResponse;
import com.prirovia.market.network.task.IUIController;
import com.prirovia.market.network.task.TaskManager;
import com.prirovia.market.network.util.NetLog;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class GsonCustomResponseHandler<T> extends CustomResponseHandler implements ParameterizedType {

    private String identification;
    private int taskId;

    public GsonCustomResponseHandler(int taskId, String identification) {
        this.taskId = taskId;
        this.identification = identification;
    }

    @Override
    public void onSuccess(int statusCode, Map<String, java.util.List<String>> header, String content, Object target) {
        super.onSuccess(statusCode, header, content, target);
        BaseResponse baseResponse = null;
        try {
            baseResponse = FJson.parseObject(content, this);
        } catch (Exception e) {
            NetLog.e("response=====> " + e.toString());
        }
        MSG msg;
        // A null parse result, whether from a caught exception or from the parser, becomes an
        // unsuccessful MSG with code 1001.
        if (baseResponse == null) {
            msg = new MSG(false, "1001", "数据解析异常", null);
        } else {
            // Only the server code "success" marks the MSG successful; any other code keeps the
            // server's code, message and data.
            if ("success".equals(baseResponse.getCode())) {
                msg = new MSG(true, baseResponse.getCode(), baseResponse.getMessage(), baseResponse.getData());
            } else {
                msg = new MSG(false, baseResponse.getCode(), baseResponse.getMessage(), baseResponse.getData());
            }
        }
        msg.setResponseData(content).setTargetObj(target);
        handlerMsg(msg);
    }

    @Override
    public void onFailure(int statusCode, Map<String, java.util.List<String>> header, String content, Throwable throwable, Object target) {
        super.onFailure(statusCode, header, content, throwable, target);
        // Failures carry no parsed object, so parseError picks the message from the status,
        // content or throwable.
        MSG msg = parseError(statusCode, content, null, throwable);
        msg.setResponseData(content).setTargetObj(target);
        handlerMsg(msg);
    }

    @Override
    public Type[] getActualTypeArguments() {
        Type superType = getClass().getGenericSuperclass();
        // A direct instance has CustomResponseHandler as its generic superclass, a plain Class, so
        // the type argument can only be recovered from a subclass that fixes T.
        if (superType instanceof Class<?>) { // instantiated without a type argument
            throw new RuntimeException("没传泛型,请带上{}...");
        }
        return ((ParameterizedType) superType).getActualTypeArguments();
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return BaseResponse.class;
    }

    protected void handlerMsg(final MSG msg) {
        // In debug mode each result is also passed to LogCatHelper along with the URL, request and
        // response, keyed by the API key, or by "android" when the key is null or empty.
        if (LoanApplication.getInstance().getConfig().isDebugMode()) {
            StringBuffer sbMsg = new StringBuffer();
            sbMsg.append("requestUrl:  " + " " + requestUrl);
            sbMsg.append("\n\n" + "request:  " + " " + this.request);
            sbMsg.append("\n\n" + "response:  " + " " + (msg != null ? msg.toJson() : ""));

            String reqData;
            if (this.apiKey == null || "".equals(this.apiKey)) {
                reqData = "android";
            } else {
                reqData = this.apiKey;
            }
            LogCatHelper.getInstance().writeReqToFile(reqData, sbMsg.toString());
        }

        // Without an identification the message is dropped, and a controller that is not
        // registered receives nothing either.
        if (identification == null) {
            return;
        }
        IUIController appCtrlPage = TaskManager.getInstance().getUIController(identification);
        if (appCtrlPage != null) {
            appCtrlPage.refreshUI(taskId, msg);
        }
    }
}
