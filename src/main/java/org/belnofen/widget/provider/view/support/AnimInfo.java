/*
 * Holds one layout animation, either a swing or a clock rotation, built by getAnim from the first
 * entry of a layout's "animations" array. Each constructor fixes the anim kind. Swing uses size,
 * angle and distance, clock uses direction and clockType, and both carry time. getIdStr joins only
 * the fields that matter for the kind into a key, so two animations with equal parameters give
 * equal keys.
 */
package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;

/**
 * 布局动画定义
 * SwingAnim： size、angle、distance、time
 * ClockAnim： sOrN、time、clockType
 */
public class AnimInfo {

    public static final String SWING = "swing";         // 摆动
    public static final String CLOCK = "clock";         // 时钟, n:逆时针, s:顺时针
    public static final String IMAGE = "image";         //  图片
    public static final String TEXT = "text";         //  文本

    private String anim;          // 动画类别: swing / clock
    private String type;          // 元素类型
    private String size;          // 摇摆大小
    private int angle;          //角度
    /**
     * Set to "n" or "s" by getAnim; clock only.
     */
    private String sOrN;         //顺时针/逆时针
    /**
     * Nullable; getAnim stores it as is when "clockType" is absent.
     */
    private Integer clockType;  // 时针位置
    private int distance;          //距离
    private int time;          //时间

    public AnimInfo(String type, String size, int angle, int distance, int time) {
        anim = SWING;
        this.type = type;
        this.size = size;
        this.angle = angle;
        this.distance = distance;
        this.time = time;
    }

    public AnimInfo(String type, String sOrN, int time, Integer clockType) {
        anim = CLOCK;
        this.type = type;
        this.sOrN = sOrN;
        this.time = time;
        this.clockType = clockType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getsOrN() {
        return sOrN;
    }

    public void setsOrN(String sOrN) {
        this.sOrN = sOrN;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public String getAnim() {
        return anim;
    }

    public void setAnim(String anim) {
        this.anim = anim;
    }

    public Integer getClockType() {
        return clockType;
    }

    public void setClockType(Integer clockType) {
        this.clockType = clockType;
    }

    /**
     * Example: swing with size "m", angle 10, distance 5, time 3 gives "swing_m_10_5_3"; clock
     * with sOrN "n", time 3 gives "clock_n_3". If anim is neither kind (possible through setAnim),
     * only "_" plus time remains.
     */
    public String getIdStr() {
        String idStr = "";
        if (SWING.equals(anim)) {
            idStr = "swing_" + size + "_" + angle + "_" + distance;
        } else if (CLOCK.equals(anim)) {
            idStr = "clock_" + sOrN;
        }
        idStr += "_" + time;
        return idStr;
    }

    /**
     * 获取动画信息
     */
    public static AnimInfo getAnim(Provider provider, JSONObject layout) {
        String type = layout.getString("type");
        JSONArray animations = layout.getJSONArray("animations");
        JSONObject animObj = null;
        String animType = null;
        // Only the first animation is read. With a missing or empty array animType stays null, no
        // branch below matches, and null is returned.
        if (animations != null && !animations.isEmpty()) {
            animObj = animations.getJSONObject(0);
            animType = animObj.getString("type");
        }
        try {
            if (SWING.equals(animType)) {
                Integer angle = animObj.getInteger("angle");
                // Absent angle and distance default to 0 and absent duration to 3.
                angle = angle == null ? 0 : angle;
                Integer distance = animObj.getInteger("distance");
                distance = distance == null ? 0 : distance;
                Integer time = animObj.getInteger("duration");
                time = time == null ? 3 : time;
                // Size comes from the provider, not from the animation JSON.
                return new AnimInfo(type, provider.getSize(), angle, distance, time);
            } else if (CLOCK.equals(animType)) {
                // "negative" true maps to "n" (counterclockwise per the field comment), otherwise
                // "s".
                Boolean sOrN = animObj.getBooleanValue("negative");
                sOrN = sOrN == null ? false : sOrN;
                Integer time = animObj.getInteger("period");
                time = time == null ? 3 : time;
                Integer clockType = animObj.getInteger("clockType");
                return new AnimInfo(type, sOrN ? "n" : "s", time, clockType);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
