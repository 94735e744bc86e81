package cn.ac.ia.iot.healthlibrary.voice.xfyun;

import java.util.List;

/**
 * Gson model of the iFlytek dictation result: ws is one entry per word, cw the word's candidates,
 * w the candidate's text.
 */
public class ResultBean {

    private List<WsBean> ws;

    public List<WsBean> getWs() {
        return ws;
    }

    public static class WsBean {

        private List<CwBean> cw;

        public List<CwBean> getCw() {
            return cw;
        }

        public static class CwBean {

            private String w;

            public String getW() {
                return w;
            }
        }
    }
}
