/*
 * Holds a page of video entries; each has an id, a name, two addresses, an optional song and a
 * selection flag, and entries order by id as text.
 */
package com.mivalio.model;

import java.util.List;

/**
 * A page of call-show videos; the history keeps its items, which sort by id and carry a selection.
 */
public class CallHistoryResponse {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO implements Comparable<DataDTO> {
        private String id;
        private String nm;
        private String url;
        private String pvurl;
        private SongDTO song;
        /**
         * Starts false, so an entry reads as unselected until setSelected runs; getSelected and
         * isSelected both read this one field.
         */
        private Boolean selected = false;

        public String getId() {
            return id;
        }

        public String getNm() {
            return nm;
        }

        public String getUrl() {
            return url;
        }

        public String getPvurl() {
            return pvurl;
        }

        public SongDTO getSong() {
            return song;
        }

        public Boolean getSelected() {
            return selected;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        @Override
        public int compareTo(DataDTO other) {
            // Ids compare character by character, so "10" sorts before "9"; String.valueOf turns a
            // null id into "null" instead of throwing.
            return String.valueOf(id).compareTo(String.valueOf(other.id));
        }

        public static class SongDTO {
            private String name;
            private String singer;

            public String getName() {
                return name;
            }

            public String getSinger() {
                return singer;
            }
        }
    }
}
