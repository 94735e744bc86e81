/*
 * Payload of a MsgBody: result data, an error text, and Chinese and English language detail
 * strings. ZTJsonParse builds it with the no-argument constructor and setters. It is Serializable,
 * so it can travel inside a MsgBody within a ZTMessage.
 */
package cn.ac.ia.iot.healthlibrary.voice.entity;

import java.io.Serializable;

public class MsgContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;
    private String error;
    private String inLangDetailCh;
    private String inLangDetailEn;
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    public String getInLangDetailCh() {
        return inLangDetailCh;
    }
    public void setInLangDetailCh(String inLangDetailCh) {
        this.inLangDetailCh = inLangDetailCh;
    }
    public String getInLangDetailEn() {
        return inLangDetailEn;
    }
    public void setInLangDetailEn(String inLangDetailEn) {
        this.inLangDetailEn = inLangDetailEn;
    }
    @Override
    public String toString() {
        return "MsgContent [data=" + data + ", error=" + error + ", inLangDetailCh=" + inLangDetailCh
                + ", inLangDetailEn=" + inLangDetailEn + "]";
    }

    /**
     * Takes its values in field order (data, error, Chinese detail, English detail). ZTJsonParse
     * does not use this constructor, and it stores "" rather than null for absent keys.
     */
    public MsgContent(String data, String error, String inLangDetailCh, String inLangDetailEn) {
        super();
        this.data = data;
        this.error = error;
        this.inLangDetailCh = inLangDetailCh;
        this.inLangDetailEn = inLangDetailEn;
    }
    public MsgContent() {
        super();
    }
}
