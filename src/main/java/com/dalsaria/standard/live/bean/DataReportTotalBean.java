/*
 * Pairs a topic string with one DataReportMessageBean. Its toString nests the message's own
 * toString, or prints null when no message is set.
 */
package com.dalsaria.standard.live.bean;

public class DataReportTotalBean {
    private String topic;
    private DataReportMessageBean message;
    public String getTopic() {
        return topic;
    }
    public void setTopic(String topic) {
        this.topic = topic;
    }
    public DataReportMessageBean getMessage() {
        return message;
    }
    public void setMessage(DataReportMessageBean message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DataReportTotalBean{" +
                "topic='" + topic + '\'' +
                ", message=" + message +
                '}';
    }
}
