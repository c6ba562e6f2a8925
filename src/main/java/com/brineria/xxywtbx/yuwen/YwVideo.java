/*
 * Models a book's video list in three nested levels: units in msg, lessons in each unit's
 * datalist, and under each lesson an optional qn.video.url. Each level is a plain holder with
 * getters and setters. Its getters return the stored lists and objects themselves, so changes made
 * through them show in this object. mediaurl and lessontype are public fields with no accessors,
 * set and read directly.
 */
package com.brineria.xxywtbx.yuwen;

import java.util.List;

/**
 * The lesson videos of a book, by unit.
 */
public class YwVideo {
    /**
     * Null until setMsg runs, as every object field here is until set.
     */
    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }

    /**
     * A unit and its lessons.
     */
    public static class MsgBean {
        /**
         * The same id also appears on each lesson, which keeps its own copy; nothing here keeps
         * the two equal.
         */
        private String unit_id;
        private String name;
        /**
         * Lessons of this unit in list order; this class never sorts them.
         */
        private List<DatalistBean> datalist;

        public String getUnit_id() {
            return unit_id;
        }

        public void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * A lesson and its video.
         */
        public static class DatalistBean {
            /**
             * All ids are strings, so compare them with equals, not ==.
             */
            private String id;
            private String unit_id;
            private String book_id;
            private String audio;
            private String video;
            private String name;
            private String summary;
            private String teacher;
            /**
             * Kept as text, so comparing two values as strings puts "10" before "9"; parse them to
             * sort numerically.
             */
            private String sort_order;
            private String local_url;
            /**
             * Reached as getQn().getVideo().getUrl(); each step may be null, so check qn and its
             * video before taking the url.
             */
            private QnBean qn;
            // address of the video, fetched through the proxy with "&filename=" + video
            public String mediaurl;
            /**
             * An int, so 0 when never set; unlike the strings it cannot be null.
             */
            public int lessontype;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUnit_id() {
                return unit_id;
            }

            public void setUnit_id(String unit_id) {
                this.unit_id = unit_id;
            }

            public String getBook_id() {
                return book_id;
            }

            public void setBook_id(String book_id) {
                this.book_id = book_id;
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getTeacher() {
                return teacher;
            }

            public void setTeacher(String teacher) {
                this.teacher = teacher;
            }

            public String getSort_order() {
                return sort_order;
            }

            public void setSort_order(String sort_order) {
                this.sort_order = sort_order;
            }

            public String getLocal_url() {
                return local_url;
            }

            public void setLocal_url(String local_url) {
                this.local_url = local_url;
            }

            public QnBean getQn() {
                return qn;
            }

            public void setQn(QnBean qn) {
                this.qn = qn;
            }

            /**
             * Wraps the video link one level deeper; it holds only video.
             */
            public static class QnBean {
                private VideoBean video;

                public VideoBean getVideo() {
                    return video;
                }

                public void setVideo(VideoBean video) {
                    this.video = video;
                }

                public static class VideoBean {
                    /**
                     * The only value under qn; the lesson's video link sits here.
                     */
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
}
