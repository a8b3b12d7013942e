/* Stand-in for the UniSDK framework (not available here): what the game asks a module to share, and through which share
 * channel. */
package com.netease.ntunisdk.base;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private List<String> toUserList;
    private String extJson, templateId, image, title;
    private Map<String, String> textMsg, subTextMsg, altTextMsg, linkTextMsg, aLinkParams, iLinkParams;
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public List<String> getToUserList() {
        return toUserList;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(Map<String, String> textMsg) {
        this.textMsg = textMsg;
    }

    public Map<String, String> getSubTextMsg() {
        return subTextMsg;
    }

    public Map<String, String> getAltTextMsg() {
        return altTextMsg;
    }

    public Map<String, String> getLinkTextMsg() {
        return linkTextMsg;
    }

    public Map<String, String> getALinkParams() {
        return aLinkParams;
    }

    public void setALinkParams(Map<String, String> aLinkParams) {
        this.aLinkParams = aLinkParams;
    }

    public Map<String, String> getILinkParams() {
        return iLinkParams;
    }

    public void setILinkParams(Map<String, String> iLinkParams) {
        this.iLinkParams = iLinkParams;
    }
}
