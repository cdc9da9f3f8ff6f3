/*
 * Holds the parsed check-evaluate response: a code, a message and an optional data part that
 * carries the evaluation decision, the entry wording and the page URL. The outer getters read
 * through to the data part and return "" or false when it is missing, so callers need not check it
 * for null.
 */
package com.calsalia.app.maia.dxc.model;

import java.io.Serializable;

/**
 * CheckEvaluating
 */
public class CheckEvaluateModel implements Serializable {

    public int code;
    public CheckEvaluateDataModel data;
    public String msg;


    public String getFloatingLayerWord() {
        return data == null ? "" : data.getFloatingLayerWord();
    }

    public String getUrl() {
        return data == null ? "" : data.getUrl();
    }

    public boolean isNeedEval() {
        return data == null ? false : data.isNeedEval();
    }


    public static class CheckEvaluateDataModel implements Serializable {

        /**
         * Unlike the outer getters, these return the fields as parsed, so a missing value can come
         * back as null.
         */
        public String floatingLayerWord;
        public String url;
        public boolean needEval;


        public String getFloatingLayerWord() {
            return floatingLayerWord;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNeedEval() {
            return needEval;
        }
    }
}
