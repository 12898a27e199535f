package wang.lvbu.mobile.bean;

import java.util.Date;

/**
 * A motor command waiting for its answer. key is the first 18 characters of the sent frame; the
 * receiving side fills answerContent when an answer with the same key arrives.
 */
public class MotorCommandSend {
    private String key;
    private Date sendDate;
    private String sendCode;
    private String sendContent;
    /**
     * Written by the Bluetooth/MQTT receiving thread and polled by the sending thread, so it is
     * volatile.
     */
    private volatile String answerContent;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public void setSendCode(String sendCode) {
        this.sendCode = sendCode;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    @Override
    public String toString() {
        return "MotorCommandSend{" +
                "key='" + key + '\'' +
                ", sendDate=" + sendDate +
                ", sendCode='" + sendCode + '\'' +
                ", sendContent='" + sendContent + '\'' +
                ", answerContent='" + answerContent + '\'' +
                '}';
    }
}
