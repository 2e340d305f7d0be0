/*
 * Holds one page of sanction records. Each nested ResultsBean links the sanctioned user and the
 * acting admin, both typed as the shared ty_home OwnerBean, together with texts and evidence
 * fields. Every field is a plain property returned as stored; nothing here checks which evidence
 * fields are filled or formats created_time.
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_home.bean.OwnerBean;

import java.util.List;

/**
 * One page of sanction records (black house, my punishments).
 */
public class BlackHouseBean {
    private int count;
    private String next;
    private String previous;
    private List<ResultsBean> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    /**
     * One sanction: who, which admin, what and the evidence (video, images or audio).
     */
    public static class ResultsBean {
        /**
         * owner and admin share the OwnerBean type, so each carries id, name, avatar, follow state
         * and counters; the role comes only from which field holds it.
         */
        private OwnerBean owner;
        private OwnerBean admin;
        private String created_time;
        /**
         * txt, sanction_name, sanction_result and note are separate free strings, and none is
         * derived from another here.
         */
        private String txt;
        private String sanction_name;
        private String sanction_result;
        private String note;
        /**
         * video and video_cover are independent fields; nothing here requires a cover when a video
         * is set, or the reverse.
         */
        private String video;
        private String video_cover;
        /**
         * images is a list, so an unset value is null, which differs from an empty list; readers
         * must handle both.
         */
        private List<String> images;
        /**
         * audio is a single string, while images can hold many entries.
         */
        private String audio;

        public OwnerBean getOwner() {
            return owner;
        }

        public void setOwner(OwnerBean owner) {
            this.owner = owner;
        }

        public OwnerBean getAdmin() {
            return admin;
        }

        public void setAdmin(OwnerBean admin) {
            this.admin = admin;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getSanction_name() {
            return sanction_name;
        }

        public void setSanction_name(String sanction_name) {
            this.sanction_name = sanction_name;
        }

        public String getSanction_result() {
            return sanction_result;
        }

        public void setSanction_result(String sanction_result) {
            this.sanction_result = sanction_result;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }
    }
}
