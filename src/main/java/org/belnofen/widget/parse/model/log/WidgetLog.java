/*
 * Plain bean for one widget log entry: the udid, account, time, server and role, plus the widget's
 * state, id, link, result and success flag. The bean only stores values, with no checks or
 * conversion.
 */
package org.belnofen.widget.parse.model.log;

public class WidgetLog{
    private String udid;
    private String account_id;
    /**
     * t_when is a String, so callers choose and apply the time format themselves.
     */
    private String t_when;
    private String server;
    private String role_id;

    private String state;
    private String widget_id;
    private String link;
    private String res;
    /**
     * is_success is kept as text rather than a boolean, so whatever string the caller sets is
     * stored as given, and it is null until it is set.
     */
    private String is_success;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getT_when() {
        return t_when;
    }

    public void setT_when(String t_when) {
        this.t_when = t_when;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWidget_id() {
        return widget_id;
    }

    public void setWidget_id(String widget_id) {
        this.widget_id = widget_id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getIs_success() {
        return is_success;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }
}
