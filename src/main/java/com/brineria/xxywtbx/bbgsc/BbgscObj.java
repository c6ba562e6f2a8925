package com.brineria.xxywtbx.bbgsc;

import java.util.List;

/**
 * The essential poems reply; error 0 means success.
 */
public class BbgscObj {
    private int error;
    private List<MsgBean> msg;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }

    /**
     * A poem: lyric lines are separated by CRLF.
     */
    public static class MsgBean {
        private String id;
        private String title;
        private String author;
        private String audio;
        private String lyric;
        private String note;
        private String translation;
        private QnBean qn;
        // address of the audio, fetched through the proxy with "&filename=" + audio
        public String audiourl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getLyric() {
            return lyric;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTranslation() {
            return translation;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        public QnBean getQn() {
            return qn;
        }

        public void setQn(QnBean qn) {
            this.qn = qn;
        }

        public static class QnBean {
            private AudioBean audio;

            public AudioBean getAudio() {
                return audio;
            }

            public void setAudio(AudioBean audio) {
                this.audio = audio;
            }

            public static class AudioBean {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
