/*
 * Plain data holder for the point-read catalogue: an int error code and a list of pages. Each Page
 * keeps a title, image and thumbnail names, its hotspots and a nested qn whose image.url holds
 * another image address. Each DatalistBean keeps a hotspot's text, audio name, four track bounds,
 * parallel string lists, and a nested qn of url wrappers. No method computes anything. Values are
 * whatever the setters receive and stay 0, 0.0 or null until set. The public url fields have no
 * accessors and are read and written directly.
 */
package com.brineria.xxywtbx.diandu;

import java.util.ArrayList;
import java.util.List;

/**
 * The point-read catalogue: the book's pages, each with its hotspots.
 */
public class Pagemian {
    /**
     * Starts at 0 and is only changed by setError; nothing in this class interprets it.
     */
    private int error;
    /**
     * Null until setMsg runs; getMsg hands back this same list, so a caller that adds or removes
     * pages changes the catalogue itself.
     */
    private ArrayList<Page> msg;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public ArrayList<Page> getMsg() {
        return msg;
    }

    public void setMsg(ArrayList<Page> msg) {
        this.msg = msg;
    }

    /**
     * One page of the book; its hotspots are in datalist, and every field stays null or 0 until
     * its setter runs.
     */
    public static class Page {
        private int page_id;
        private String title;
        private String image;
        private String thumb;
        /**
         * Null until setDatalist runs, so code that walks the hotspots has to handle a page with
         * no list as well as one with an empty list.
         */
        private ArrayList<DatalistBean> datalist;
        /**
         * The page's qn wrapper; each level of getQn().getImage().getUrl() can be null on its own,
         * so a chained read needs the outer levels present.
         */
        private QnBean qn;
        // addresses of the page image and its thumbnail
        public String photourl;
        public String thumburl;

        public void setPage_id(int page_id) {
            this.page_id = page_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public ArrayList<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(ArrayList<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        public QnBean getQn() {
            return qn;
        }

        public void setQn(QnBean qn) {
            this.qn = qn;
        }

        /**
         * Holds the page image address one level deeper, as image.url, apart from the plain image
         * name and the public photourl field.
         */
        public static class QnBean {
            private ImageBean image;

            public ImageBean getImage() {
                return image;
            }

            public void setImage(ImageBean image) {
                this.image = image;
            }

            public static class ImageBean {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * A hotspot: its text and audio, its bounds as fractions of the page, and for a character
         * its pinyin and meanings.
         */
        public static class DatalistBean {
            private String hanzi;
            private String mp3;
            /**
             * Each bound is a double stored exactly as given, starting at 0.0; nothing here checks
             * its range or that left is below right and top below bottom.
             */
            private double track_left;
            private double track_right;
            private double track_top;
            private double track_bottom;
            /**
             * Plain audio names here, while qn.hanzi_mp3 holds url wrappers; this class keeps the
             * two lists apart and does not tie their lengths or order together.
             */
            private ArrayList<String> hanzi_mp3;
            /**
             * No length is enforced between pinyin and meaning, so an index valid in one list may
             * be out of range in the other.
             */
            private ArrayList<String> pinyin;
            private ArrayList<String> meaning;
            private QnBeanX qn;
            // audio addresses, one per name in hanzi_mp3
            public String mp3url;
            public ArrayList<String> mp3urllist;

            public String getHanzi() {
                return hanzi;
            }

            public void setHanzi(String hanzi) {
                this.hanzi = hanzi;
            }

            public String getMp3() {
                return mp3;
            }

            public void setMp3(String mp3) {
                this.mp3 = mp3;
            }

            public double getTrack_left() {
                return track_left;
            }

            public void setTrack_left(double track_left) {
                this.track_left = track_left;
            }

            public double getTrack_right() {
                return track_right;
            }

            public void setTrack_right(double track_right) {
                this.track_right = track_right;
            }

            public double getTrack_top() {
                return track_top;
            }

            public void setTrack_top(double track_top) {
                this.track_top = track_top;
            }

            public double getTrack_bottom() {
                return track_bottom;
            }

            public void setTrack_bottom(double track_bottom) {
                this.track_bottom = track_bottom;
            }

            public ArrayList<String> getHanzi_mp3() {
                return hanzi_mp3;
            }

            public void setHanzi_mp3(ArrayList<String> hanzi_mp3) {
                this.hanzi_mp3 = hanzi_mp3;
            }

            public ArrayList<String> getPinyin() {
                return pinyin;
            }

            public void setPinyin(ArrayList<String> pinyin) {
                this.pinyin = pinyin;
            }

            public ArrayList<String> getMeaning() {
                return meaning;
            }

            public void setMeaning(ArrayList<String> meaning) {
                this.meaning = meaning;
            }

            public QnBeanX getQn() {
                return qn;
            }

            public void setQn(QnBeanX qn) {
                this.qn = qn;
            }

            /**
             * Url wrappers for the hotspot audio: a list in hanzi_mp3 and a single wrapper in mp3,
             * each null until set.
             */
            public static class QnBeanX {
                private List<HanziMp3Bean> hanzi_mp3;
                private Mp3Bean mp3;

                public List<HanziMp3Bean> getHanzi_mp3() {
                    return hanzi_mp3;
                }

                public void setHanzi_mp3(List<HanziMp3Bean> hanzi_mp3) {
                    this.hanzi_mp3 = hanzi_mp3;
                }

                public Mp3Bean getMp3() {
                    return mp3;
                }

                public void setMp3(Mp3Bean mp3) {
                    this.mp3 = mp3;
                }

                public static class HanziMp3Bean {
                    private String url;

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }
                }

                public static class Mp3Bean {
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
