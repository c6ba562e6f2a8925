package com.brineria.xxywtbx.word;

/**
 * The legacy speech reply: the recognised text and the score (0-100).
 */
public class Stt {
    private String out_text;
    private double rate;

    public String getOut_text() {
        return out_text;
    }

    public void setOut_text(String out_text) {
        this.out_text = out_text;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
